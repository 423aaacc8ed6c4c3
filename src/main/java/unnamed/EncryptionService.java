package unnamed;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The auth server's Thrift service: create (a state machine for the reader), encrypt (the card's
 * internal and external authentication) and decrypt (the card's files into their text). Each call
 * sends its request as field 1 of "NAME_args" and reads the answer from field 0 of "NAME_result".
 */
public class EncryptionService {

    public static class Client extends TServiceClient {
        public Client(TProtocol prot) {
            super(prot);
        }

        public CreateRsp create(CreateRequest req) throws TException {
            call("create", req);
            return receive(new CreateRsp(), "create");
        }

        public EncryptRsp encrypt(EncryptReq req) throws TException {
            call("encrypt", req);
            return receive(new EncryptRsp(), "encrypt");
        }

        public DecryptResponse decrypt(DecryptReq req) throws TException {
            call("decrypt", req);
            return receive(new DecryptResponse(), "decrypt");
        }

        private void call(String method, TBase req) throws TException {
            oprot_.writeMessageBegin(new TMessage(method, TMessageType.CALL, ++seqid_));
            writeArgs(oprot_, method, req);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        private <T extends TBase> T receive(T result, String method) throws TException {
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException();
                x.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, method + " failed: out of sequence response");
            }
            boolean got = readStruct(iprot_, (short) 0, result);
            iprot_.readMessageEnd();
            if (!got) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
            }
            return result;
        }
    }

    /**
     * Writes a struct of one field: the request as field 1 of "NAME_args", or the answer as
     * field 0 of "NAME_result".
     */
    public static void writeArgs(TProtocol oprot, String method, TBase req) throws TException {
        writeStruct(oprot, method + "_args", (short) 1, req);
    }

    public static void writeResult(TProtocol oprot, String method, TBase rsp) throws TException {
        writeStruct(oprot, method + "_result", (short) 0, rsp);
    }

    private static void writeStruct(TProtocol oprot, String name, short id, TBase value) throws TException {
        oprot.writeStructBegin(new TStruct(name));
        oprot.writeFieldBegin(new TField(id == 0 ? "success" : "req", TType.STRUCT, id));
        value.write(oprot);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Reads a struct of one field into value; other fields are skipped. False when field id was
     * not there.
     */
    public static boolean readStruct(TProtocol iprot, short id, TBase value) throws TException {
        boolean got = false;
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == id && field.type == TType.STRUCT) {
                value.read(iprot);
                got = true;
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        return got;
    }
}
