package com.lordatra.freezone.ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the freezone fragments; the host offers Back to it first.
 */
public abstract class LordatraBaseFragment extends Fragment {
    /**
     * @return true when the fragment consumed Back
     */
    public abstract boolean onBackPressed();
}
