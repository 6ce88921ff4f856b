/*
 * Adds word entries for plus and both parentheses to the inherited character map.
 */
package org.caldanix.lang;

public class GreekPlus extends Greek
{
    public GreekPlus()
    {
        map.put('+', "plus");
        map.put('(', "lparen");
        map.put(')', "rparen");

    }
}
