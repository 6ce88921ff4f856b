package org.caldanix.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * Spells out Greek letters, e.g. 'α' becomes "alpha" and 'Δ' becomes "Delta".
 */
public class Greek
{
    static String[] names = {"alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta",
        "iota", "kappa", "lambda", "mu", "nu", "xi", "omicron", "pi", "rho", "sigma", "sigma", "tau",
        "upsilon", "phi", "chi", "psi", "omega"};

    protected Map<Character,String> map = new HashMap<>();

    public Greek()
    {
        // The Unicode letters run in the order of names; index 17 is the final sigma, which has no
        // capital.
        for (int i=0; i<names.length; i++)
        {
            map.put((char)('\u03b1' + i), names[i]);
            if (i != 17)
            {
                map.put((char)('\u0391' + i), Character.toUpperCase(names[i].charAt(0)) + names[i].substring(1));
            }
        }
    }
}
