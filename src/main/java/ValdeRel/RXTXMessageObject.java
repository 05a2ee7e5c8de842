package ValdeRel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ISO_8859_1 maps every byte 0-255 to one char, so decoding any bytes works.
 */
public class RXTXMessageObject
{
    //ein Byte je Zeichen, so passen 511 Zeichen in den Empfangspuffer des LANServers
    public static Charset s_Charset = StandardCharsets.ISO_8859_1;
}
