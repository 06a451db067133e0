/*
 * Continues Facebook sign-in once the Graph "me" reply arrives, branching on the SDK's current
 * access token. With no token it fails. With no declined permissions it reads the user id from the
 * reply and passes it, with the login token, to authManager.loginWithProvider. With any permission
 * declined it restarts login with the same read permissions, so the result comes back through
 * AuthFragment's FacebookLoginCallback. It reaches all the state it uses through the fragment held
 * by the stored FacebookLoginCallback.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.BaseActivity;
import pt.iol.likeme.ui.base.support.HideProgressDialogEvent;

/**
 * Handles the Graph "me" response. Every failure dismisses and clears the activity's
 * progressDialog. It shows a toast only while the fragment is attached and always posts
 * HideProgressDialogEvent, so subscribers are told even when the activity is gone.
 */
final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    /**
     * The login callback supplies the fragment, and loginResult supplies the token sent along with
     * the id.
     */
    final FacebookLoginCallback callback;
    final LoginResult loginResult;

    FacebookProfileCallback(FacebookLoginCallback callback, LoginResult loginResult) {

        this.callback = callback;
        this.loginResult = loginResult;
    }
    @Override
    public void onCompleted(JSONObject object, GraphResponse response)
    {
        // The SDK's current token is checked rather than the one in loginResult, so a token
        // cleared since login counts as a failure.
        if (AccessToken.getCurrentAccessToken()==null){

            if(callback.fragment.getActivity() != null) {
                if(((BaseActivity)callback.fragment.getActivity()).progressDialog != null) {
                    ((BaseActivity)callback.fragment.getActivity()).progressDialog.dismiss();
                    ((BaseActivity)callback.fragment.getActivity()).progressDialog = null;
                }

                Toast.makeText(callback.fragment.getActivity(), R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
            }

            callback.fragment.eventBus.post(new HideProgressDialogEvent());
        }
        else if (AccessToken.getCurrentAccessToken().getDeclinedPermissions().isEmpty()){

            // A null response, a reply with no JSON body, a null id and a JSONException all take
            // the same failure path and never reach the auth manager.
            if (response == null) {

                if(callback.fragment.getActivity() != null) {
                    if(((BaseActivity)callback.fragment.getActivity()).progressDialog != null) {
                        ((BaseActivity)callback.fragment.getActivity()).progressDialog.dismiss();
                        ((BaseActivity)callback.fragment.getActivity()).progressDialog = null;
                    }

                    Toast.makeText(callback.fragment.getActivity(), R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                }

                callback.fragment.eventBus.post(new HideProgressDialogEvent());

                return;
            }


            JSONObject json = response.getJSONObject();
            if (json == null){

                if(callback.fragment.getActivity() != null) {
                    if(((BaseActivity)callback.fragment.getActivity()).progressDialog != null) {
                        ((BaseActivity)callback.fragment.getActivity()).progressDialog.dismiss();
                        ((BaseActivity)callback.fragment.getActivity()).progressDialog = null;
                    }

                    Toast.makeText(callback.fragment.getActivity(), R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                }

                callback.fragment.eventBus.post(new HideProgressDialogEvent());

                return;
            }

            try
            {
                // getString throws JSONException when the id key is absent, which lands in the
                // catch below.
                String id = json.getString("id");
                if ( null == id)
                {

                    if(callback.fragment.getActivity() != null) {
                        if(((BaseActivity)callback.fragment.getActivity()).progressDialog != null) {
                            ((BaseActivity)callback.fragment.getActivity()).progressDialog.dismiss();
                            ((BaseActivity)callback.fragment.getActivity()).progressDialog = null;
                        }

                        Toast.makeText(callback.fragment.getActivity(), R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                    }

                    callback.fragment.eventBus.post(new HideProgressDialogEvent());

                } else {

                    // This is the only branch that does not hide the progress dialog here; the
                    // dialog stays up while the provider login runs.
                    callback.fragment.authManager.loginWithProvider("facebook", id, loginResult.getAccessToken().getToken());
                }
            }
            catch (JSONException e)
            {
                if(callback.fragment.getActivity() != null) {
                    if(((BaseActivity)callback.fragment.getActivity()).progressDialog != null) {
                        ((BaseActivity)callback.fragment.getActivity()).progressDialog.dismiss();
                        ((BaseActivity)callback.fragment.getActivity()).progressDialog = null;
                    }

                    Toast.makeText(callback.fragment.getActivity(), R.string.REGISTER_GENERIC_ERROR, Toast.LENGTH_LONG).show();
                }

                callback.fragment.eventBus.post(new HideProgressDialogEvent());

            }
        } else {

            // Asking again with the fragment as caller delivers the result to its
            // onActivityResult, so this whole callback chain runs once more.
            LoginManager.getInstance().logInWithReadPermissions(callback.fragment, callback.fragment.readPermissions);
        }
    }
}
