/*
 * Receives the outcome of the Facebook login that AuthFragment starts. On success it sends an
 * asynchronous Graph "me" request for the id field only and hands the reply, together with the
 * login result, to FacebookProfileCallback. On cancel or error it dismisses the host activity's
 * progress dialog and shows a toast, but only while the fragment is attached.
 */
package pt.iol.likeme.ui.auth.fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import pt.iol.likeme.R;
import pt.iol.likeme.ui.BaseActivity;
import pt.iol.likeme.ui.utils.ContentText;

final class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final AuthFragment fragment;

    FacebookLoginCallback(AuthFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onSuccess(LoginResult loginResult)
    {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new FacebookProfileCallback(this, loginResult));
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel()
    {

        if(fragment.getActivity() != null) {
            // The host activity is cast to BaseActivity to reach its progressDialog; setting the
            // field to null after dismiss lets the null check guard the next attempt.
            if(((BaseActivity)fragment.getActivity()).progressDialog != null) {
                ((BaseActivity)fragment.getActivity()).progressDialog.dismiss();
                ((BaseActivity)fragment.getActivity()).progressDialog = null;
            }

            Toast.makeText(fragment.getActivity(),
                    ContentText.getTextOrDefault(fragment.configCache, "ERROR_PERMISSIONS_OCCURED", fragment.getResources().getString(R.string.ERROR_PERMISSIONS_OCCURED)),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(FacebookException exception)
    {

        if(fragment.getActivity() != null) {
            if(((BaseActivity)fragment.getActivity()).progressDialog != null) {
                ((BaseActivity)fragment.getActivity()).progressDialog.dismiss();
                ((BaseActivity)fragment.getActivity()).progressDialog = null;
            }

            // Cancel shows the permissions message, while an error shows the generic register
            // message.
            Toast.makeText(fragment.getActivity(),
                    ContentText.getTextOrDefault(fragment.configCache, "REGISTER_GENERIC_ERROR", fragment.getResources().getString(R.string.REGISTER_GENERIC_ERROR)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
