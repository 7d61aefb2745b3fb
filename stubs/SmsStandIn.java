import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * A stand-in for the phone's SMS service (a billing service), which MicroEmulator lacks. It
 * serves the "sms" scheme; its connections make text messages and refuse to send them with an
 * IOException, as for a phone that has not paid. Only a test's own call to setAccepting(true)
 * lets a send through, and the address and text of the last one sent are kept for that test.
 * The emulator's option "--impl SmsStandIn" registers it at start.
 */
public class SmsStandIn extends ConnectorAdapter implements ImplementationInitialization {
    private static boolean accepting = false;

    public static String sentAddress;
    public static String sentText;

    public static void setAccepting(boolean accept) {
        accepting = accept;
    }

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return new SmsConnection();
    }

    static class SmsConnection implements MessageConnection {
        public Message newMessage(String type) {
            return newMessage(type, null);
        }

        public Message newMessage(String type, String address) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages: " + type);
            }
            Text message = new Text();
            message.address = address;
            return message;
        }

        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("no messages come in");
        }

        public void send(Message message) throws IOException {
            if (!accepting) {
                throw new IOException("SMS refused");
            }
            sentAddress = message.getAddress();
            sentText = ((TextMessage) message).getPayloadText();
        }

        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
        }
    }

    static class Text implements TextMessage {
        String address;
        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
