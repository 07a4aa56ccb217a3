package com.calretor.domus3dviewer.panostereo;

import com.calretor.domus3dviewer.navigation3d.UnityPlayerActivity;

/**
 * Stand-in for the Cardboard stereo tour viewer, a host program that is not rebuilt here: like the
 * Unity stand-in, it only shows the "path" extra (the tour folder) it was started with.
 */
public class CardboardActivity extends UnityPlayerActivity {
}
