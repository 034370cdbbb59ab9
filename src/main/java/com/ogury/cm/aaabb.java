package com.ogury.cm;

public final class aaabb {
    public static final aaabb a;
    private static aaaba b;

    private aaabb(){

    }


    static {
        aaabb factory = new aaabb();
        a = factory;
    }

        /**
         * Version 1 builds aaabc and version 2 builds aaacb, once: later calls return that manager.
         * Any other value throws IllegalStateException when b is null.
         */
        public static aaaba a(int version) {
            aaaba manager = b;
            if (manager == null) {
                switch(version) {
                    case 1:
                        manager = new aaabc();
                        break;
                    case 2:
                        manager = new aaacb();
                        break;
                    default:
                        throw new IllegalStateException("Bad TCF version used! Please use one of the declared ones in OguryChoiceManager class.");
                }
                b = manager;
            }
            return manager;
        }
    }
