/*
 * Wraps the cloud service's REST endpoints: version and update checks, login, public and private
 * project lists, project downloads by path or token, and rating. Each call goes through
 * ConnectionManager.connect and hands the body to one of the shared parsers in Parser. Paging
 * state lives in static fields: counter selects the next page of project_chunk entries,
 * finished_job marks the end of a list, and responseList keeps the last public page. Calls
 * therefore share that state across the whole app, and their results depend on the order they are
 * made in.
 */
package com.calretor.domus3d360.cloudServices;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.Project;
import com.calretor.domus3d360.project.RemoteProject;
import com.calretor.domus3d360.utilities.HttpRetryException;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RESTinterrogations {
    // last raw response handed to a parser
    public  static String lastResponse = "";
    private static final String PARAM_COUNT      = "count";
    private static final String PARAM_START      = "start";
    /**
     * Page index used to compute the start offset as project_chunk * counter. For example, counter
     * 2 with 30 per page asks for entries from 60.
     */
    public  static       Integer counter = 0;

    /**
     * Set true when a list request returns an empty body or a non-401 HTTP error.
     */
    public  static boolean finished_job;


    public static Integer project_chunk = 30;

    private static List<RemoteProject> responseList;

    /**
     * Returns the raw body, as checkUpdates does, or an empty string after an I/O failure. An HTTP
     * error status propagates as HttpRetryException.
     */
    public static  String getVersion(){

        return ConnectionManager.connect("https://cloud.provider.example/api/app/cloud/v2/version",
                ConnectionManager.Method.GET,
                null);
    }


    public static  String checkUpdates(){

        return ConnectionManager.connect("https://cloud.provider.example/api/app/cloud/v2/updates",
                ConnectionManager.Method.GET,
                null);
    }




    /**
     * Type of string used by Basic authorization. Authorization string is translated as Base64 string
     */
    public static final String AUTH_BASIC           = "Basic ";
    /**
     * Type of token used by Auth management
     */
    public static final String AUTH_TOKEN           = "Token ";
    public Context context;
    public void  setContext(Context p_context){
        this.context=p_context;
    }
    public Context getContext(){
        return this.context;
    }
    /**
     * Fetches a single page per call. A page with new projects advances counter and returns at
     * once, so callers page through the list by calling again. An empty body sets finished_job and
     * returns an empty list. A 401 is rethrown, and any other HTTP error also sets finished_job.
     */
    private static List<RemoteProject> downloadProjectList(String address, String authentication) {
        //init of parameters
        Map<String, String> params = new HashMap<String, String>();
        Integer start = project_chunk *counter;
        params.put(PARAM_START, start.toString());
        params.put(PARAM_COUNT, project_chunk.toString());
        //final prams completed

        String tmpResponse;
        List<RemoteProject> previous = new ArrayList<RemoteProject>();
        List<RemoteProject> responseList = new ArrayList<RemoteProject>();
        while (true) {
            try {
                tmpResponse = ConnectionManager.connect("https://cloud.provider.example/api/app/cloud/v2/" + address, ConnectionManager.Method.GET, authentication, params);
                if (tmpResponse == null || tmpResponse.isEmpty()) {
                    finished_job = true;

                    break;
                }
                responseList = Parser.PROJECT_LIST_PARSER.parse(tmpResponse);
                // On the first pass previous is empty, so this only stops on a parsed list with no
                // entries. It then returns an empty list without setting finished_job.
                if (previous.containsAll(responseList)) {

                    break;
                }
                previous.addAll(responseList);
                params.put(PARAM_START, String.valueOf(Integer.parseInt(params.get(PARAM_START)) + project_chunk));
                ++RESTinterrogations.counter;
                return previous;
            }catch (HttpRetryException e) {
                if (e.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw e;
                }
            }
            finished_job = true;
            break;
        }
        return previous;
    }



    /**
     * A keyword search sends only the search term, with no paging. A null keyword asks for the
     * page at counter, sorted by newest upload. Local projects matching the same keyword are
     * looked up first and removed from the result.
     */
    public static List<RemoteProject> searchProjectList(String address, String authentication, String keyword) {
        Map<String, String> params = new HashMap<String, String>();
        Integer start = project_chunk *counter;
        List<LocalProject> local;
        local = DBHelper.getQueries().getLocalProjects(keyword, null);
        if (keyword != null) {
            params.put("search", keyword);
        } else {
            params.put(PARAM_START, start.toString());
            params.put(PARAM_COUNT, project_chunk.toString());
            params.put("orderBy", "UPLOAD_DATE_DESC");
            params.put("tipology", "TUTTI");
        }

        String tmpResponse;
        List<RemoteProject> previous = new ArrayList<RemoteProject>();
        List<RemoteProject> responseList = new ArrayList<RemoteProject>();
        // keeps requesting until the response is empty or brings nothing new
        while (true) {
            try {
                // The params never change between passes, so a pass that repeats the first
                // response ends the loop. Any non-401 HTTP error also ends it and keeps what was
                // gathered.
                tmpResponse = ConnectionManager.connect("https://cloud.provider.example/api/app/cloud/v2/" + address, ConnectionManager.Method.GET, authentication, params);
                if (tmpResponse == null || tmpResponse.isEmpty()) {


                    break;
                }
                responseList = Parser.PROJECT_LIST_PARSER.parse(tmpResponse);
                if (previous.containsAll(responseList)) {

                    break;
                }
                previous.addAll(responseList);
            }catch (HttpRetryException e) {
                if (e.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw e;
                } else {
                    break;
                }
            }
        }
        return getFilteredList(previous, local);
    }

    /**
     * Removes in place every remote project whose project_id equals a local one's and returns the
     * same list. A null local list leaves it unchanged. With remote ids A, B, C and local B, the
     * match at j=1 is removed, j steps back and then forward again, and C is checked next, giving
     * A, C.
     */
    public static List<RemoteProject> getFilteredList(List<RemoteProject> remoteList, List<LocalProject> localList){
        for(int j=0;j<remoteList.size();++j){

            if(localList!=null)
                for(int i=0;i<localList.size();++i){
                    try {
                        remoteList.get(j);
                    }catch(IndexOutOfBoundsException e){
                        return remoteList;
                    }

                    // the next entry moves into j, so it is compared from the first local project on
                    if(remoteList.get(j).getProject_id().equals(localList.get(i).getProject_id())) {
                        remoteList.remove(j--);
                        break;
                    }
                }
        }

        return remoteList;
    }


    /**
     * Returns false when more than project_chunk projects come back, and then responseList is left
     * untouched. Otherwise the list is stored for getResponseList.
     */
    public static Boolean downloadPublicProjectList() {
        List<RemoteProject> projectsList = downloadProjectList("projects", null);
        Integer size=projectsList.size();
        if(size > project_chunk ){
            return false;
        }
        else {
            setResponseList(projectsList);
            return true;
        }
    }

    /**
     * Shared by every caller; the list is stored, not copied.
     */
    public  static void setResponseList(List<RemoteProject> project_list){
        RESTinterrogations.responseList=project_list;
    }
    public  static List<RemoteProject> getResponseList() {
        return RESTinterrogations.responseList;
    }

    /**
     * Used by the public and private project downloads; the address is appended to the v2 base
     * path. An I/O failure passes an empty string to the parser, and an HTTP error status
     * propagates.
     */
    public static LocalProject downloadProject(String addresses, String authentication) {
        String response = ConnectionManager.connect("https://cloud.provider.example/api/app/cloud/v2/" + addresses, ConnectionManager.Method.GET, authentication);

        return Parser.PROJECT_PARSER.parse(response);
    }

    public static List<RemoteProject> downloadPrivateProjectList(String userId, String token) {
        // The token is sent as "Token <value>" in the Authorization header.
        token = AUTH_TOKEN + token;
        // the private list starts at its first page and leaves the public list's paging as it was
        Integer publicCounter = counter;
        boolean publicFinished = finished_job;
        counter = 0;
        try {
            return downloadProjectList("projects/" + userId, token);
        } finally {
            counter = publicCounter;
            finished_job = publicFinished;
        }
    }


    public static LocalProject downloadPublicProject(Project project) {
        Log.d("yes_download","passo per RESTInterrogations");
        return downloadProject("projects/" + project.getKeycode() + "/" + project.getProject_id(), null);
    }

    public static LocalProject downloadPrivateProject(String userId, String token, Project project) {
        token = AUTH_TOKEN + token;
        return downloadProject("projects/" + userId + "/" + project.getKeycode() + "/" + project.getProject_id(), token);
    }


    /**
     * Null account returns null without a request. For input such as "user:pw" the header is
     * "Basic dXNlcjpwdw==", on one line as a header must be. An HTTP error status gives null.
     */
    public static String login(String account) {
        if (account == null) {
            return null;
        }
        account = AUTH_BASIC + Base64.encodeToString(account.getBytes(), Base64.NO_WRAP);
        try {
            String response = ConnectionManager.connect("https://cloud.provider.example/api/app/cloud/v2/auth", ConnectionManager.Method.POST, account);
            return Parser.AUTH_PARSER.parse(response);
        } catch (HttpRetryException e) {
            return null;
        }
    }

    /**
     * Overwrites info.xml in the app's files directory with the response encoded in the default
     * charset. Any failure, including a null response, is logged and otherwise ignored.
     */
    public static  void writeToFile(String response, Context context) {

        File directory = new File(context.getFilesDir(), "info.xml");

        try {
            FileOutputStream fos = new FileOutputStream(directory, false );
            fos.write(response.getBytes());
            fos.close();
        }catch(Exception e){
            Log.d("pippo","plutpo");
        }
    }


    /**
     * The token is placed in the path and no Authorization header is sent. An HTTP error status
     * gives null.
     */
    public static LocalProject downloadTokenProject(String token) {
        try {
            String response = ConnectionManager.connect("https://cloud.provider.example/api/app/cloud/v2/projects/tokens/" + token, ConnectionManager.Method.GET, null);
            return Parser.PROJECT_PARSER.parse(response);
        } catch (HttpRetryException e) {
            return null;
        }
    }




    /**
     * The reply body is discarded. An HTTP error status propagates to the caller as
     * HttpRetryException.
     */
    public static void rateProject(String userId, String token, Project project) {
        token = AUTH_TOKEN + token;
        ConnectionManager.connect("https://cloud.provider.example/api/app/cloud/v2/users/" + userId + "/ratings/" + project.getKeycode() + "/" + project.getProject_id(), ConnectionManager.Method.POST, token);
    }
}
