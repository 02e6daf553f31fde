/*
 * Holds route path strings grouped into the nested classes receive and follow. The outer class and
 * each nested class expose a single INSTANCE, created in a static initializer behind a private
 * constructor.
 */
package com.calrofen.common.util;

import org.jetbrains.annotations.NotNull;

public final class RouterPath {
    @NotNull
    public static final RouterPath INSTANCE;

    public static final class receive {
        /**
         * Each path is a compile-time constant, so callers compile the literal into their own
         * code; after a value changes, callers must be recompiled to see it.
         */
        @NotNull
        public static final String addInsulin = "/receive/addInsulin";
        @NotNull
        public static final String addFingertip = "/receive/addFingertip";
        @NotNull
        public static final String addMedicine = "/receive/addMedicine";
        @NotNull
        public static final String addFood = "/receive/addFood";
        @NotNull
        public static final String addSport = "/receive/addSport";
        @NotNull
        public static final String addSleep = "/receive/addSleep";
        @NotNull
        public static final receive INSTANCE;

        private receive() {
        }

        static {
            receive instance = new receive();
            INSTANCE = instance;
        }
    }





    public static final class follow {
        @NotNull
        public static final String PROFILE = "/follow/profile";
        /**
         * The group a constant sits in does not set its prefix: this value starts with /user while
         * PROFILE starts with /follow.
         */
        @NotNull
        public static final String SETTINGS = "/user/settings";
        @NotNull
        public static final follow INSTANCE;

        private follow() {
        }

        static {
            follow instance = new follow();
            INSTANCE = instance;
        }
    }

    private RouterPath() {
    }

    static {
        RouterPath instance = new RouterPath();
        INSTANCE = instance;
    }
}
