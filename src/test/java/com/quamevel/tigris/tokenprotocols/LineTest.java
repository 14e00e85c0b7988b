/*
 * Round-trips a command Line through marshal and unmarshal. The arguments include a space, a
 * carriage return, a line feed and a backslash. The marshalled bytes must contain no raw CR or LF.
 * The type, act, command, text arguments and integer argument must all come back unchanged.
 */
package com.quamevel.tigris.tokenprotocols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineTest {
    @Test
    public void argumentsWithSpacesLineBreaksAndBackslashesComeBackTheSame() {
        Line line = new Line();
        line.setLineType(LineTypes.Command);
        line.setAct(Line.encodeString("7"));
        line.set("send", "two words", "cr\rlf\n", "back\\slash", 42);

        byte[] wire = line.marshal();
        String text = new String(wire);
        // A raw CR or LF cannot appear in the bytes, so the line breaks inside arguments must be
        // written in some other form.
        assertEquals(-1, text.indexOf('\r'));
        assertEquals(-1, text.indexOf('\n'));

        Line back = new Line();
        back.unmarshal(wire);
        assertEquals(LineTypes.Command, back.getLineType());
        assertArrayEquals(Line.encodeString("7"), back.getAct());
        assertEquals("send", back.getCommand());
        assertEquals("two words", back.getStringArgument(0));
        assertEquals("cr\rlf\n", back.getStringArgument(1));
        assertEquals("back\\slash", back.getStringArgument(2));
        // The 42 is passed as an integer and read back with getIntegerArgument.
        assertEquals(42, back.getIntegerArgument(3));
    }
}
