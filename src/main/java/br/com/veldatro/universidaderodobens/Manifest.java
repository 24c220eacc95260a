/*
 * Holds a single permission-name string constant, grouped under a nested permission class.
 */
package br.com.veldatro.universidaderodobens;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.veldatro.rni.permission.C2D_MESSAGE";
    }
}
