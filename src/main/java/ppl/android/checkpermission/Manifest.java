/*
 * Declares one custom permission name as a nested compile-time string constant.
 */
package ppl.android.checkpermission;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ppl.unity.cubeslots.permission.C2D_MESSAGE";
    }
}
