/*
 * Nothing here reads getBlurRadius, so overriding it changes nothing, unlike the library.
 */
package fr.tvbarthel.lib.blurdialogfragment;

import android.support.v4.app.DialogFragment;

// Stand-in for the BlurDialogFragment library's SupportBlurDialogFragment: a plain DialogFragment, no blur.
public class SupportBlurDialogFragment extends DialogFragment {

    protected int getBlurRadius() {
        return 8;
    }
}
