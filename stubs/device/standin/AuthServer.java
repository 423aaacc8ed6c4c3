package standin;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import unnamed.CreateRequest;
import unnamed.CreateRsp;
import unnamed.DecryptReq;
import unnamed.DecryptResponse;
import unnamed.EncryptReq;
import unnamed.EncryptRsp;
import unnamed.EncryptionService;

/**
 * Stand-in for the ID card auth server (EncryptionService over framed binary Thrift), which can't
 * be had here; it listens on loopback. Each create stage 0 opens a state machine and gives the
 * reader a 17-byte random; create stage 1 must carry the reader's answer to it (each byte
 * complemented, after the reader's pair swap). Encrypt and decrypt then go stage 0, stage 1 on that
 * machine: they hand out the card's internal authenticate APDU and, after the card's answer, the
 * external authenticate APDU (encrypt) or the card's text (decrypt): the files that decrypt stage 0
 * carried, one a line. A request out of order answers state -1, an unknown machine -2, a wrong
 * reader answer -3. Start it by hand with: standin.AuthServer PORT
 */
public class AuthServer {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Machine> machines = new HashMap<>();
    private final Map<String, Machine> bySerial = new HashMap<>();
    private final TServerSocket socket;
    private final TServer server;
    private int next = 1;

    private static class Machine {
        final String id;
        String readerRandom;
        String step = "create0";
        String files;

        Machine(String id) {
            this.id = id;
        }
    }

    public AuthServer(int port) throws TException {
        socket = new TServerSocket(new InetSocketAddress("127.0.0.1", port));
        server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(new Processor())
                .transportFactory(new TFramedTransport.Factory()).protocolFactory(new TBinaryProtocol.Factory()));
        Thread thread = new Thread(server::serve, "auth-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getServerSocket().getLocalPort();
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        AuthServer server = new AuthServer(Integer.parseInt(args[0]));
        System.out.println("auth server on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    /** The reader's answer: its pair swap of the random, each byte complemented. */
    private static String readerAnswer(String r) {
        StringBuilder swapped = new StringBuilder();
        int k = 0;
        for (; k < r.length() - 2; k += 4) {
            swapped.append(r, k + 2, k + 4).append(r, k, k + 2);
        }
        swapped.append(r, k, k + 2);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < swapped.length(); i += 2) {
            out.append(String.format("%02X", ~Integer.parseInt(swapped.substring(i, i + 2), 16) & 0xff));
        }
        return out.toString();
    }

    private synchronized CreateRsp create(CreateRequest req) {
        CreateRsp rsp = new CreateRsp().setState((short) 0);
        if (req.stage == 0) {
            Machine m = new Machine(String.valueOf(next++));
            m.readerRandom = hex(17);
            machines.put(m.id, m);
            bySerial.put(req.serial, m);
            return rsp.setStatMachId(m.id).setRandom(m.readerRandom);
        }
        Machine m = bySerial.get(req.serial);
        if (m == null || !"create0".equals(m.step)) {
            return rsp.setState((short) (m == null ? -2 : -1));
        }
        if (!readerAnswer(m.readerRandom).equalsIgnoreCase(req.random)) {
            return rsp.setState((short) -3);
        }
        m.step = "ready";
        return rsp.setStatMachId(m.id).setRandom(m.readerRandom);
    }

    private synchronized EncryptRsp encrypt(EncryptReq req) {
        Machine m = machines.get(req.statMachId);
        EncryptRsp rsp = new EncryptRsp().setState((short) 0);
        if (m == null) {
            return rsp.setState((short) -2);
        }
        if (req.stage == 0 && "ready".equals(m.step) && req.certificate != null) {
            m.step = "encrypt0";
            return rsp.setInternRandom("0088000008" + hex(8));
        }
        if (req.stage == 1 && "encrypt0".equals(m.step) && req.internRandom != null && req.externRandom != null) {
            m.step = "encrypted";
            return rsp.setResult("0082000008" + hex(8));
        }
        return rsp.setState((short) -1);
    }

    private synchronized DecryptResponse decrypt(DecryptReq req) {
        Machine m = machines.get(req.statMachId);
        DecryptResponse rsp = new DecryptResponse().setState((short) 0);
        if (m == null) {
            return rsp.setState((short) -2);
        }
        if (req.stage == 0 && "ready".equals(m.step) && req.data != null) {
            m.step = "decrypt0";
            m.files = req.data;
            return rsp.setInternRandom("0088000008" + hex(8));
        }
        if (req.stage == 1 && "decrypt0".equals(m.step) && req.internRandom != null) {
            m.step = "decrypted";
            return rsp.setResult(m.files.replace("&", "\n"));
        }
        return rsp.setState((short) -1);
    }

    private class Processor implements TProcessor {
        @Override
        public void process(TProtocol in, TProtocol out) throws TException {
            TMessage msg = in.readMessageBegin();
            TBase answer;
            switch (msg.name) {
                case "create": {
                    CreateRequest req = new CreateRequest();
                    EncryptionService.readStruct(in, (short) 1, req);
                    answer = create(req);
                    break;
                }
                case "encrypt": {
                    EncryptReq req = new EncryptReq();
                    EncryptionService.readStruct(in, (short) 1, req);
                    answer = encrypt(req);
                    break;
                }
                case "decrypt": {
                    DecryptReq req = new DecryptReq();
                    EncryptionService.readStruct(in, (short) 1, req);
                    answer = decrypt(req);
                    break;
                }
                default:
                    // An unknown method name throws here and sends no reply. A Thrift-generated
                    // processor would instead skip the arguments and reply with a
                    // TApplicationException of type UNKNOWN_METHOD.
                    throw new TException("no method " + msg.name);
            }
            in.readMessageEnd();
            out.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
            EncryptionService.writeResult(out, msg.name, answer);
            out.writeMessageEnd();
            out.getTransport().flush();
        }
    }
}
