package belvidor.realtime.sdk.scope.events;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Event packed into a single byte: the message type in the high nibble and the flags in the low nibble.
 */
public class PackableEvent extends AViewableEvent implements IMessage {
    private byte message_type;
    private byte flags;

    public byte[] toMsg() throws XBelvidor {
        byte[] rb = new byte[1];
        // Only the low 4 bits of each field are kept; e.g. type 3 with flags 5 packs to 0x35.
        rb[0] = (byte)((byte)(message_type << 4 & 0xF0) | (byte)(flags & 0xF));
        return rb;
    }

    public int fromMsg(byte[] msg) throws XBelvidor {
        // The type is taken from the high nibble and shifted back, so 0x35 reads as 3.
        this.message_type = (byte)((msg[0] & 0xF0) >> 4);
        this.flags = (byte)(msg[0] & 0xF);
        return 1;
    }

    public boolean tagsPresent() {
        // Bit 0 of the flags marks that tags are present.
        return (flags & 1) == 1;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        // Flags are ORed in, so this call can set bits but never clear them.
        this.flags |= flags;
    }

    public byte getMessageType() {
        return message_type;
    }

    public void setMessageType(byte message_type) {
        this.message_type = message_type;
    }
}
