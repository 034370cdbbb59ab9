package com.ogury.cm;

public final class aaabb {
    public static final aaabb a;
    private static aaaba manager;

    private aaabb(){

    }


    static {
        a = new aaabb();
    }

        /**
         * Version 1 builds aaabc and version 2 builds aaacb, once: later calls return that manager.
         * Any other value throws IllegalStateException while no manager is stored.
         */
        public static aaaba a(int version) {
            aaaba current = manager;
            if (current == null) {
                switch(version) {
                    case 1:
                        current = new aaabc();
                        break;
                    case 2:
                        current = new aaacb();
                        break;
                    default:
                        throw new IllegalStateException("Bad TCF version used! Please use one of the declared ones in OguryChoiceManager class.");
                }
                manager = current;
            }
            return current;
        }
    }
