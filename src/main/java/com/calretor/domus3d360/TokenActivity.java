/*
 * Lets the user type a token and downloads the matching project through TokenProjectManager on a
 * background task. The Enter key or the OK button calls submit, which starts a TokenDownloader.
 * Cancel and back both set RESULT_CANCELED. A progress dialog is shown while the download runs. On
 * success the activity finishes with RESULT_OK; otherwise it goes through onBackPressed and
 * returns RESULT_CANCELED.
 */
package com.calretor.domus3d360;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.calretor.domus3d360.project.TokenProjectManager;

public class TokenActivity extends AppCompatActivity {

    private EditText tokenField;
    private Button okButton, cancelButton;
    private TokenProjectManager tokenProjectManager;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);
        tokenProjectManager = new TokenProjectManager(this);
        tokenField = (EditText) findViewById(R.id.token_field);
        tokenField.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(final View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so the matching key-up does not start a
                // second download; returning true consumes the key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
                    return submit();
                return false;
            }
        });
        // Keeps the IME from switching to full-screen extract editing, so the layout stays visible
        // while typing.
        tokenField.setImeOptions(tokenField.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        okButton = (Button) findViewById(R.id.token_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The result is set before super, so it is in place when the activity finishes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private class TokenDownloader extends AsyncTask<String, Void, Integer>{


        @Override
        protected void onPreExecute() {
            progressDialog =  ProgressDialog.show(TokenActivity.this, getString(R.string.DOWNLOAD_TITLE), getString(R.string.PROJECT_DOWNLOADING));
        }

        // 0 = downloaded, 1 = download failed, -1 = invalid token
        @Override
        protected Integer doInBackground(String... token) {
            // A missing or empty token returns -1 without calling the manager. A true download
            // result maps to 0 and false maps to 1.
            if (token.length == 1 && token[0] != null && !token[0].isEmpty())
                return tokenProjectManager.download(token[0]) ? 0 : 1;
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any nonzero result, whether a failed download or an invalid token, returns through
            // onBackPressed with RESULT_CANCELED and no message.
            if(result == 0) {
                TokenActivity.this.setResult(RESULT_OK);
                finish();
            }else
                TokenActivity.this.onBackPressed();
        }
    }

    private boolean submit() {
        // Returns true so the key listener reports Enter as handled.
        new TokenDownloader().execute(tokenField.getText().toString());
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is only dismissed here, so after onPostExecute finishes the activity it stays
        // up until onDestroy.
        if(progressDialog != null)
            progressDialog.dismiss();
    }

}
