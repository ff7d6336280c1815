/*
 * Parses a semicolon-separated annotation value into a method name plus a "from" or "until"
 * version, and decides whether a given server API version satisfies it. The constructor fills the
 * fields once. isAllowed then compares dotted numeric versions one component at a time through the
 * two compare methods, so "2.10" counts as newer than "2.5". A from-bound admits servers at or
 * above the version; an until-bound admits servers strictly below it.
 */
package com.dralelor.studio.metadata;

import java.util.StringTokenizer;

public class APIVersion
{
    private String  name;
    private String  version;
    /**
     * Set when a "from" token is parsed. If both bounds appear, both flags are set and version
     * holds the value of the later token.
     */
    private boolean isFrom  = false;
    private boolean isUntil = false;

    public APIVersion(String value)
    {
        // A token such as name="until",v="3.0" is split at its first comma: the left part selects
        // the field, and the text inside the first pair of quotes on the right becomes the value.
        // Each name= token must contain a comma and a quoted value, or substring throws.
        StringTokenizer st = new StringTokenizer(value, ";");
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            if (token.equals("APIVersion"))
            {
                continue;
            }
            if (!token.startsWith("name="))
            {
                continue;
            }
            String leftStr = token.substring(0, token.indexOf(","));
            String rightStr = token.substring(token.indexOf(",") + 1);

            if (leftStr.contains("\"name\""))
            {
                name = rightStr.substring(rightStr.indexOf("\"") + 1);
                name = name.substring(0, name.indexOf("\""));
            }
            else if (leftStr.contains("\"until\""))
            {
                isUntil = true;
                version = rightStr.substring(rightStr.indexOf("\"") + 1);
                version = version.substring(0, version.indexOf("\""));
            }
            else if (leftStr.contains("\"from\""))
            {
                isFrom = true;
                version = rightStr.substring(rightStr.indexOf("\"") + 1);
                version = version.substring(0, version.indexOf("\""));
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Name=").append(name);
        // When neither bound was parsed, this still prints ", until".
        sb.append(isFrom ? ", from" : ", until");
        sb.append(" version=").append(version);
        return sb.toString();
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isUntil()
    {
        return isUntil;
    }

    public boolean isFrom()
    {
        return isFrom;
    }

    public boolean isAllowed(String serverAPIVersion)
    {
        // With no known server version, nothing is filtered out.
        if (serverAPIVersion == null || serverAPIVersion.isEmpty())
        {
            return true;
        }

        // The result is positive when the server is newer and negative when it is older. For
        // example, from 2.5 with server 2.10 gives 10 - 5 = 5, so the method is allowed.
        int result = compare(serverAPIVersion);

        if (result < 0 && isUntil)
        {
            return true;
        }
        else if (result < 0 && isFrom)
        {
            return false;
        }
        else if (result == 0 && isUntil)
        {
            return false;
        }
        else if (result == 0 && isFrom)
        {
            return true;
        }
        else if (result > 0 && isUntil)
        {
            return false;
        }
        else if (result > 0 && isFrom)
        {
            return true;
        }
        // Reached only when neither flag is set.
        return true;
    }

    private int compare(String serverAPIVersion)
    {
        // An exact string match returns early, so identical strings never reach parseInt.
        if (version.equals(serverAPIVersion))
        {
            return 0;
        }

        return compare(version, serverAPIVersion);
    }

    /**
     * The result has the sign of s2 relative to s1, where s2 is the server version. Differing
     * leading numbers return i2 - i1; equal ones recurse on the text after the first dot.
     * Non-numeric components throw NumberFormatException.
     */
    private int compare(String s1, String s2)
    {
        if (s1.contains(".") && s2.contains("."))
        {
            String p1 = s1.substring(0, s1.indexOf("."));
            String p2 = s2.substring(0, s2.indexOf("."));

            int i1 = Integer.parseInt(p1);
            int i2 = Integer.parseInt(p2);
            if (i1 == i2)
            {
                return compare(s1.substring(s1.indexOf(".") + 1), s2.substring(s2.indexOf(".") + 1));
            }
            else
            {
                return i2 - i1;
            }
        }
        else if (s1.contains(".") && !s2.contains("."))
        {
            String p1 = s1.substring(0, s1.indexOf("."));

            int i1 = Integer.parseInt(p1);
            int i2 = Integer.parseInt(s2);
            // When only s1 has further components and the leading numbers match, s2 is still
            // treated as newer: version 2.1 against server 2 returns 1.
            if (i1 == i2)
            {
                return 1;
            }
            else if (i1 < i2)
            {
                return 1;
            }
            return -1;
        }
        else if (!s1.contains(".") && s2.contains("."))
        {
            String p2 = s2.substring(0, s2.indexOf("."));

            int i1 = Integer.parseInt(s1);
            int i2 = Integer.parseInt(p2);
            // Likewise, version 2 against server 2.1 returns 1.
            if (i1 == i2)
            {
                return 1;
            }
            else if (i1 < i2)
            {
                return 1;
            }
            return -1;
        }
        else
        {
            // Both are single numbers here. For example, 1.4 against 1.7 recurses to 4 against 7,
            // giving 3.
            int i1 = Integer.parseInt(s1);
            int i2 = Integer.parseInt(s2);
            return i2 - i1;
        }
    }
}
