/*
 * Name lookups go through a static context that ConsentSdk.initWith stores; calling resolve before
 * that fails with a NullPointerException. resolveResourceId reads a static int field of a given R
 * class by reflection instead. hasResource checks an id without throwing.
 */
package net.valvinex.common.internal.consent;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resource ids looked up by name in the app's package. A name that does not resolve throws
 * Resources.NotFoundException.
 */
public class ConsentResources {
    static Context context;

    static int resolve(String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier returns 0 for an unknown name; throwing here keeps a 0 id from reaching
        // setContentView or findViewById.
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }

    public static int resolveString(String name) {
        return resolve(name, "string");
    }

    public static int resolveColor(String name) {
        return resolve(name, "color");
    }

    public static int resolveResourceId(Class<?> rClass, String name) throws ReflectiveOperationException {
        return rClass.getField(name).getInt(null);
    }

    public static boolean hasResource(Context c, int resId) {
        // -1 is the value the activity helpers treat as unresolved, and 0 is never a valid
        // resource id, so both give false without a lookup.
        if (resId == -1 || resId == 0) {
            return false;
        }
        try {
            c.getResources().getResourceName(resId);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
