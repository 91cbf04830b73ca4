/*
 * Reports the current locale's three-letter ISO language code and builds a MAC-style address
 * string. getMacAddress takes six bytes from the first non-loopback, non-point-to-point interface
 * whose hardware address can be read. If none can be read it falls back to the local host's IP
 * address bytes, then to a fixed constant. The bytes are upper-case hex encoded and a colon is
 * inserted every two characters.
 */
package unnamed;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SystemInfo
{
    public static String getIso3Language(Context context)
    {
        return context.getResources().getConfiguration().locale.getISO3Language();
    }

    private static byte[] getMacBytes()
    {
        byte[] macBytes;

        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all)
            {
                // Loopback and point-to-point links have no usable hardware address, so they are
                // skipped.
                if (nif.isLoopback() || nif.isPointToPoint()) continue;

                try
                {
                    // A null address throws here and the loop tries the next interface.
                    // copyOfRange zero-pads anything shorter than six bytes.
                    macBytes = Arrays.copyOfRange(nif.getHardwareAddress(), 0, 6);
                    return macBytes;
                }
                catch (Throwable ignored)
                {

                }
            }
        }
        catch (Throwable ignored)
        {

        }

        // No usable interface: fall back to the local host address, then to a fixed value
        try
        {
            macBytes = Arrays.copyOfRange(InetAddress.getLocalHost().getAddress(), 0, 6);
        }
        catch (Throwable ignored)
        {
            macBytes = new byte[]{0x00, 0x02, 0x00, 0x00, 0x00, 0x00};
        }

        return macBytes;
    }

    private static String toHexString(byte[] buffer)
    {
        StringBuilder hexString = new StringBuilder();
        for (byte b : buffer)
        {
            // OR-ing with 0x100 forces three hex digits, so the last two are always a zero-padded
            // byte: 0x0A gives '10a', then '0A'. The 0xFF mask stops negative bytes from
            // sign-extending.
            String h = Integer.toHexString(0xFF & b | 0x100);
            hexString.append(h.substring(h.length() - 2, h.length()).toUpperCase());
        }

        return hexString.toString();
    }

    public static String getMacAddress()
    {
        return insertSeparators(toHexString(getMacBytes()), ":", 2);
    }

    private static String insertSeparators(String in, String separator, int nrof)
    {

        StringBuilder out = new StringBuilder(in.length() + separator.length() * (in.length() / nrof) + 1);

        int index = 0;
        String sep = "";

        // For '001A2B' with nrof 2 this appends '00', ':1A', ':2B', giving '00:1A:2B'. Math.min
        // keeps a short final group, and an empty input returns an empty string.
        while (index < in.length())
        {
            out.append(sep);
            out.append(in.substring(index, Math.min(index + nrof, in.length())));
            index += nrof;
            sep = separator;
        }

        return out.toString();
    }
}
