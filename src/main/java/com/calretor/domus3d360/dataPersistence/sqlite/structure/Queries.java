package com.calretor.domus3d360.dataPersistence.sqlite.structure;

import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.Project;
import com.calretor.domus3d360.project.RemoteProject;

import java.util.List;

/**
 * The queries on the project and attachment tables.
 */
public interface Queries {
    List<LocalProject> getLocalProjects(String keyword, String order);

    List<LocalProject> getLocalProjects();

    long putLocalProject(LocalProject project);

    LocalProject getOneLocalProjectById(String id) throws Exception;

    List<RemoteProject> getRemotePublicProjects(String keyword, String order);

    List<RemoteProject> getRemotePrivateProjects(String keyword, String order);

    List<RemoteProject> getRemotePublicProjects();

    List<RemoteProject> getRemotePrivateProjects();

    long putRemoteProject(RemoteProject remoteProject);

    long putRemotePrivateProject(RemoteProject remoteProject);

    long deleteLocalProject(Project p);

    long putTokenProject(LocalProject p);

    RemoteProject getOneRemoteProjectById(String projectId);
}
