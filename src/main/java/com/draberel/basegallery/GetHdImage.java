/*
 * Asks the user for an email address in a dialog, remembers it in the activity's private
 * preferences, and requests a high-resolution copy of one image from a server whose address comes
 * from a format string in shared config. Callers construct it with the activity and the image,
 * then call execute with a delegate. The OK button saves the email and sends the request, and the
 * delegate learns the outcome on the main thread through requestSent or requestSendError.
 */
package com.draberel.basegallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;

import com.draberel.basegallery.entries.Image;
import com.draberel.common.LocalizationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

public class GetHdImage {

    /**
     * Preferences key for the last entered email, which prefills the dialog the next time it
     * opens.
     */
    private final String emailKey = "get_hd_email";
    private Activity parentActivity;
    private Image image;
    /**
     * Set in execute; sendRequest calls it on both outcomes, so it must be set before the dialog's
     * OK button can run.
     */
    private GetHdImageDelegate delegate;

    GetHdImage(Activity parentActivity, Image image) {
        this.parentActivity = parentActivity;
        this.image = image;
    }

    private AlertDialog.Builder createDialog() {
        // getPreferences stores values per activity, so the saved email is shared only by dialogs
        // opened from the same activity class.
        final SharedPreferences preferences = parentActivity.getPreferences(Context.MODE_PRIVATE);
        final String savedEmail = preferences.getString(emailKey, "");

        AlertDialog.Builder alert = new AlertDialog.Builder(parentActivity);

        alert.setTitle(parentActivity.getString(R.string.get_hd));

        final EditText input = new EditText(parentActivity);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        input.setHint("E-mail");
        input.setText(savedEmail);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(emailKey, value);
                // commit writes synchronously, so the email is stored before the request starts.
                editor.commit();
                sendRequest(value);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        return alert;
    }

    private void sendRequest(String email) {
        String locale = LocalizationManager.currentLocalization(parentActivity, config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale());
        // Names are read in Russian only when that is the current localization; every other
        // localization falls back to English.
        if (!locale.equals("ru")) {
            locale = "en";
        }
        String author = image.getAuthor().getName(locale);
        String imageName = image.getName(locale);
        String encodedAuthor;
        String encodedEmail;
        String encodedPath;
        try {
            // Author and image name are joined as "author - name" before encoding, so the server
            // receives them as one field.
            encodedAuthor = URLEncoder.encode(author + " - " + imageName, "utf-8");
            encodedEmail = URLEncoder.encode(email, "utf-8");
            encodedPath = URLEncoder.encode(image.getImagePath(), "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            delegate.requestSendError();
            return;
        }

        // The format receives the email, the image path and the joined title, in that order, each
        // URL-encoded.
        String fullUrl = String.format(config.sharedConfig().getHdRequestUrlFormat(), encodedEmail, encodedPath, encodedAuthor);
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... strings) {
                // Any response, even an empty body, counts as success; only an IOException leaves
                // the result null.
                String result = null;
                try {
                    StringBuffer buffer = new StringBuffer();
                    String str;
                    URL url = new URL(strings[0]);
                    try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(url.openStream()))) {
                        while ((str = in.readLine()) != null) {
                            buffer.append(str);
                        }
                    }
                    result = buffer.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(String result) {
                if (result != null)
                    delegate.requestSent();
                else
                    delegate.requestSendError();
            }

        };
        asyncTask.execute(fullUrl);
    }

    public void execute(GetHdImageDelegate delegate) {
        this.delegate = delegate;
        createDialog().show();
    }

    public interface GetHdImageDelegate {
        void requestSent();
        void requestSendError();
    };

}
