/*
 * Serializes three strings for command 6 as length-prefixed fields, in the order password, user,
 * extra. The constructor turns null arguments into empty strings, so encode never meets null.
 * encode converts each string with the platform default charset. decode does not change any field.
 */
package sdk.net.packet;

import sdk.core.connection.request.ByteUtils;
import sdk.core.protocol.message.base.BasePacket;

public class CredentialPacket extends BasePacket {
    String extra;
    String password;
    String user;

    @Override
    public void decode(byte[] data) {
    }

    public CredentialPacket(String user, String password, String extra) {
        this.command = 6;
        this.header = (byte) 52;
        if (user == null) {
            user = new String();
        }
        this.user = user;
        if (password == null) {
            password = new String();
        }
        this.password = password;
        if (extra == null) {
            extra = new String();
        }
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        int length;
        byte[] pw = this.password.getBytes();
        byte[] usr = this.user.getBytes();
        byte[] app = this.extra.getBytes();
        // Each field is written as a one-byte length followed by its bytes
        byte[] out = new byte[(((pw.length + usr.length) + app.length) + 3)];
        // Each length is a single byte, so each field should fit in 255 bytes. Example: password
        // "xyz", user "ab" and extra "" give 8 bytes: 3,x,y,z,2,a,b,0.
        ByteUtils.writeByte(pw.length, out, 0);
        int i = 1;
        System.arraycopy(pw, 0, out, i, pw.length);
        i += pw.length;
        // length points one byte past the user length byte, where the user bytes start, so the
        // extra length byte lands right after them.
        length = i + 1;
        ByteUtils.writeByte(usr.length, out, i);
        System.arraycopy(usr, 0, out, length, usr.length);
        length += usr.length;
        ByteUtils.writeByte(app.length, out, length);
        System.arraycopy(app, 0, out, length + 1, app.length);
        return out;
    }
}
