package com.syderex;

/**
 * Auto-generated class. Do not modify.
 */
public final class R {
    private R() {
    }

    /**
     * Auto-generated class. Do not modify.
     */
    public static final class string {
        /**
         * Auto-generated field. Do not modify. Constant value is 2131492895.
         */
        public static final int app_name = 2131492895;

        private string() {
        }
    }

    /**
     * Auto-generated class. Do not modify.
     */
    public static final class raw {
        /**
         * Auto-generated field. Do not modify. Constant value is 2131427328.
         */
        public static final int base = 2131427328;

        /**
         * Auto-generated field. Do not modify. Constant value is 2131427329.
         */
        public static final int license = 2131427329;

        private raw() {
        }
    }
}
