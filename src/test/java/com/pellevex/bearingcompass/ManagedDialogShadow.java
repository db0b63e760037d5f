package com.pellevex.bearingcompass;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets Activity.showDialog run as Android runs it: the dialog is created before onPrepareDialog,
 * where Robolectric's own shadow prepares it uncreated, with no buttons yet.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject Activity activity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityReflector.class, activity).showDialog(id, args);
    }

    @Implementation
    protected void showDialog(int id) {
        showDialog(id, null);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
