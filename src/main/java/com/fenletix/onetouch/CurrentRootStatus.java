/*
 * Takes a snapshot of RootCheck into a RootStatus: the rooted result is converted with
 * TrueFalse.parse, and RootCheck's description is added.
 */
package com.fenletix.onetouch;

import com.fenletix.android.util.RootCheck;
import com.fenletix.util.TrueFalse;

public class CurrentRootStatus {
   public static RootStatus get() {
       RootStatus rootStatus = new RootStatus();
       rootStatus.rooted = TrueFalse.parse(RootCheck.isRooted());
       rootStatus.description = RootCheck.getRootDescription();
       return rootStatus;
   }
}
