/*
 * Shows the signed-in user's name and email, taken from the hosting MainActivity, and passes a tap
 * on the logout text to that activity's logoutUser. The layout is inflated in onCreateView, and
 * its views are found and filled later, in onActivityCreated.
 */
package com.draviren.reachall.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draviren.reachall.MainActivity;
import com.draviren.reachall.R;

/**
 * Fragment class for accessing Profile resources.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    private static String TAG = ProfileFragment.class.getSimpleName();

    private TextView mTvName;
    private TextView mTvEmail;
    private TextView mTvLogout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a null parent, the inflated root is returned unattached and its layout params from
        // the XML are not applied; the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_profile, null);
    }

    /**
     * Overridden lifecycle called after the completion of onCreateView() method of this Fragment.
     * Uses this for performing Fragment related operations.
     *
     * @param savedInstanceState stored previous state of the Fragment.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are found through the activity's view tree, not the fragment's own view. This
        // works because the fragment view is attached by now; if an id were missing, the lookup
        // would return null and the later setText or listener call would throw.
        mTvName = getActivity().findViewById(R.id.tv_full_name);
        mTvEmail = getActivity().findViewById(R.id.tv_email_profile);
        mTvLogout = getActivity().findViewById(R.id.tv_logout_profile);

        // In any other host activity, the name and email keep whatever the layout sets.
        if (getActivity() instanceof MainActivity) {
            String userName = ((MainActivity) getActivity()).getUserRA();
            mTvName.setText(userName);
            String userEmail = ((MainActivity) getActivity()).getUserEmail();
            mTvEmail.setText(userEmail);
        }
        mTvLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the fragment, so the click is routed by view id; only the logout
        // text is wired to it.
        if (v.getId() == R.id.tv_logout_profile) {
            logoutUser();
        }
    }

    private void logoutUser() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).logoutUser();
        }
    }

}
