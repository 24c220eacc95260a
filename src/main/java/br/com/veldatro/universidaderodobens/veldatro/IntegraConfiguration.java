/*
 * Package-level settings; INTEGRA_ID is appended to the first request's address.
 */
package br.com.veldatro.universidaderodobens.veldatro;

public class IntegraConfiguration
{
    static String INTEGRA_ID    = "INTEGRA_ID_PLACEHOLDER";
    static int APP_COLOR        = 6187;
}
