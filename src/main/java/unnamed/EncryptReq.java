/*
 * Holds the Thrift struct "encrypt_req": a byte stage, a required string statMachId and three
 * optional strings (certificate, externRandom, internRandom), each reachable through typed
 * accessors or through the generic Field-keyed methods. Presence is tracked two ways: stage uses
 * bit 0 of setFieldsBitmap because a primitive byte cannot be null, while each string counts as
 * set exactly when it is non-null. read and write look up a scheme by the protocol's scheme class.
 * The standard scheme writes tagged fields with ids 1 to 5 and validates on both read and write.
 * The tuple scheme writes stage, statMachId, a 3-bit presence set and then only the optional
 * strings that are present.
 */
package unnamed;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class EncryptReq implements Serializable, Cloneable, Comparable, TBase {

    // Struct name passed to writeStructBegin by the standard scheme; toString prints the same text
    // as its prefix.
    private static final TStruct STRUCT_DESC = new TStruct("encrypt_req");

    // Each descriptor pairs a wire name with a Thrift type and field id; the ids 1 to 5 must agree
    // with the Field enum and with the case labels in readStruct, or fields would be read into the
    // wrong member or skipped.
    private static final TField STAGE_FIELD_DESC = new TField("stage", TType.BYTE, (short) 1);

    private static final TField STAT_MACH_ID_FIELD_DESC = new TField("statMachId", TType.STRING, (short) 2);

    private static final TField CERTIFICATE_FIELD_DESC = new TField("certificate", TType.STRING, (short) 3);

    private static final TField EXTERN_RANDOM_FIELD_DESC = new TField("externRandom", TType.STRING, (short) 4);

    private static final TField INTERN_RANDOM_FIELD_DESC = new TField("internRandom", TType.STRING, (short) 5);

    // Keyed by scheme class; read and write call get with iprot.getScheme(), so a protocol
    // reporting any class other than the two registered here gets null back and the chained
    // getScheme call throws NullPointerException.
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories = new HashMap<>();

    static {
        schemeFactories.put(StandardScheme.class, new StandardSchemeFactory());
        schemeFactories.put(TupleScheme.class, new TupleSchemeFactory());
    }

    // Assigned once in the static block near the end of the class, after all Field constants
    // exist.
    public static final Map<EncryptReq.Field, FieldMetaData> metaDataMap;

    // Bit 0 records whether stage was assigned; a fresh instance starts at 0, meaning stage unset
    // even though its value also reads 0.
    private byte setFieldsBitmap = 0;

    private EncryptReq.Field[] optionalFields = new EncryptReq.Field[] { EncryptReq.Field.CERTIFICATE,
            EncryptReq.Field.EXTERN_RANDOM,
            EncryptReq.Field.INTERN_RANDOM };

    // Default value 0; whether it counts as set is decided only by bit 0 of setFieldsBitmap, not
    // by this value.
    public byte stage;

    // Required: validate throws when it is null, and null is also what makes isSetStatMachId
    // report false.
    public String statMachId;

    public String certificate;

    public String externRandom;

    public String internRandom;

    // Leaves every field unset: bitmap 0, stage 0 and all strings null.
    public EncryptReq() {
        super();
    }

    // Copies the bitmap first so stage's set state carries over even when its value is 0; string
    // references are shared, and since String is immutable neither copy can alter the other
    // through them.
    public EncryptReq(final EncryptReq node) {
        super();
        this.setFieldsBitmap = node.setFieldsBitmap;
        this.stage = node.stage;
        if (node.isSetStatMachId()) {
            this.statMachId = node.statMachId;
        }
        if (node.isSetCertificate()) {
            this.certificate = node.certificate;
        }
        if (node.isSetExternRandom()) {
            this.externRandom = node.externRandom;
        }
        if (node.isSetInternRandom()) {
            this.internRandom = node.internRandom;
        }
    }

    // Builds the copy through the copy constructor; deepCopy below returns the same result, since
    // all members are a primitive or strings.
    public EncryptReq copy() {
        return new EncryptReq(this);
    }

    @Override
    public TBase deepCopy() {
        return this.copy();
    }

    // Returns the instance to the state of the no-argument constructor, clearing bit 0 as well as
    // zeroing stage.
    public void clear() {
        this.setStageIsSet(false);
        this.stage = 0;
        this.statMachId = null;
        this.certificate = null;
        this.externRandom = null;
        this.internRandom = null;
    }

    public byte getStage() {
        return this.stage;
    }

    // Marks stage as set along with storing it and returns this so setters can be chained.
    public EncryptReq setStage(final byte stage) {
        this.stage = stage;
        this.setStageIsSet(true);
        return this;
    }

    // Clears only the presence bit; the byte keeps its last value, so getStage still returns it
    // after this call.
    public void unsetStage() {
        this.setFieldsBitmap = EncodingUtils.clearBit(this.setFieldsBitmap, 0);
    }

    public boolean isSetStage() {
        return EncodingUtils.testBit(this.setFieldsBitmap, 0);
    }

    // EncodingUtils.setBit sets or clears bit 0 depending on value; for example a bitmap of 0
    // becomes 1 with true, and 1 becomes 0 with false.
    public void setStageIsSet(final boolean value) {
        this.setFieldsBitmap = EncodingUtils.setBit(this.setFieldsBitmap, 0, value);
    }

    public String getStatMachId() {
        return this.statMachId;
    }

    // Passing null here leaves the field unset, since presence is derived from non-null.
    public EncryptReq setStatMachId(final String statMachId) {
        this.statMachId = statMachId;
        return this;
    }

    public void unsetStatMachId() {
        this.statMachId = null;
    }

    public boolean isSetStatMachId() {
        return this.statMachId != null;
    }

    // Only false has an effect, nulling the field; true changes nothing because presence follows
    // the field being non-null, so callers assign the value before calling it, as readStruct does.
    public void setStatMachIdIsSet(final boolean value) {
        if (!value) {
            this.statMachId = null;
        }
    }

    public String getCertificate() {
        return this.certificate;
    }

    public EncryptReq setCertificate(final String certificate) {
        this.certificate = certificate;
        return this;
    }

    public void unsetCertificate() {
        this.certificate = null;
    }

    public boolean isSetCertificate() {
        return this.certificate != null;
    }

    // Same pattern as setStatMachIdIsSet: false nulls the field, true relies on a value already
    // having been assigned.
    public void setCertificateIsSet(final boolean value) {
        if (!value) {
            this.certificate = null;
        }
    }

    public String getExternRandom() {
        return this.externRandom;
    }

    public EncryptReq setExternRandom(final String externRandom) {
        this.externRandom = externRandom;
        return this;
    }

    public void unsetExternRandom() {
        this.externRandom = null;
    }

    public boolean isSetExternRandom() {
        return this.externRandom != null;
    }

    // false nulls externRandom; true leaves it as it is.
    public void setExternRandomIsSet(final boolean value) {
        if (!value) {
            this.externRandom = null;
        }
    }

    public String getInternRandom() {
        return this.internRandom;
    }

    public EncryptReq setInternRandom(final String internRandom) {
        this.internRandom = internRandom;
        return this;
    }

    public void unsetInternRandom() {
        this.internRandom = null;
    }

    public boolean isSetInternRandom() {
        return this.internRandom != null;
    }

    // false nulls internRandom; true leaves it as it is.
    public void setInternRandomIsSet(final boolean value) {
        if (!value) {
            this.internRandom = null;
        }
    }

    // A null value unsets the field; otherwise the value is cast to the field's type, so STAGE
    // needs a Byte and the other four a String, and any other type throws ClassCastException.
    public void setField(final EncryptReq.Field field, final Object value) {
        switch (field) {
        case STAGE:
            if (value == null) {
                this.unsetStage();
            } else {
                this.setStage(((Byte) value).byteValue());
            }
            break;

        case STAT_MACH_ID:
            if (value == null) {
                this.unsetStatMachId();
            } else {
                this.setStatMachId((String) value);
            }
            break;

        case CERTIFICATE:
            if (value == null) {
                this.unsetCertificate();
            } else {
                this.setCertificate((String) value);
            }
            break;

        case EXTERN_RANDOM:
            if (value == null) {
                this.unsetExternRandom();
            } else {
                this.setExternRandom((String) value);
            }
            break;

        case INTERN_RANDOM:
            if (value == null) {
                this.unsetInternRandom();
            } else {
                this.setInternRandom((String) value);
            }
            break;

        }
    }

    // Entry point used through the TBase interface; the cast means only this struct's own Field
    // constants are accepted.
    @Override
    public void setFieldValue(final TFieldIdEnum field, final Object value) {
        this.setField((EncryptReq.Field) field, value);
    }

    // Returns stage boxed as a Byte whether or not its bit is set; switching on a null field
    // throws NullPointerException before the trailing IllegalStateException could be reached.
    public Object getField(final EncryptReq.Field field) {
        switch (field) {
        case STAGE:
            return this.getStage();

        case STAT_MACH_ID:
            return this.getStatMachId();

        case CERTIFICATE:
            return this.getCertificate();

        case EXTERN_RANDOM:
            return this.getExternRandom();

        case INTERN_RANDOM:
            return this.getInternRandom();

        }
        throw new IllegalStateException();
    }

    @Override
    public Object getFieldValue(final TFieldIdEnum field) {
        return this.getField((EncryptReq.Field) field);
    }

    // Unlike getField, a null field is rejected explicitly with IllegalArgumentException before
    // the switch.
    public boolean isSetField(final EncryptReq.Field field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
        case STAGE:
            return this.isSetStage();
        case STAT_MACH_ID:
            return this.isSetStatMachId();
        case CERTIFICATE:
            return this.isSetCertificate();
        case EXTERN_RANDOM:
            return this.isSetExternRandom();
        case INTERN_RANDOM:
            return this.isSetInternRandom();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean isSet(final TFieldIdEnum field) {
        return this.isSetField((EncryptReq.Field) field);
    }

    // Any object that is not an EncryptReq, including null, compares unequal; matches go on to the
    // field-by-field check.
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof EncryptReq) {
            return this.isEqualTo((EncryptReq) obj);
        }
        return false;
    }

    // stage is compared by value alone, without its set bit. For each string, two unset values
    // count as equal, one set and one unset are unequal, and two set values must be equal strings;
    // for example statMachId "a" against null gives false.
    public boolean isEqualTo(final EncryptReq node) {
        if (node == null) {
            return false;
        }

        boolean isSetStage = true;
        isSetStage = this.stage == node.stage;
        if (!isSetStage) {
            return false;
        }

        boolean isSetStatMachId = true;
        isSetStatMachId = this.isSetStatMachId();
        boolean isOpenStatMachId = node.isSetStatMachId();

        if (isSetStatMachId || isOpenStatMachId) {

            if (!isSetStatMachId || !isOpenStatMachId) {
                return false;
            }

            isSetStatMachId = this.statMachId.equals(node.statMachId);
            if (!isSetStatMachId) {
                return false;
            }
        }

        boolean isSetCertificate = true;
        isSetCertificate = this.isSetCertificate();
        boolean isOpenCertificate = node.isSetCertificate();

        if (isSetCertificate || isOpenCertificate) {

            if (!isSetCertificate || !isOpenCertificate) {
                return false;
            }

            isSetCertificate = this.certificate.equals(node.certificate);
            if (!isSetCertificate) {
                return false;
            }
        }

        boolean isSetExternRandom = true;
        isSetExternRandom = this.isSetExternRandom();
        boolean isOpenExternRandom = node.isSetExternRandom();

        if (isSetExternRandom || isOpenExternRandom) {

            if (!isSetExternRandom || !isOpenExternRandom) {
                return false;
            }

            isSetExternRandom = this.externRandom.equals(node.externRandom);
            if (!isSetExternRandom) {
                return false;
            }
        }

        boolean isSetInternRandom = true;
        isSetInternRandom = this.isSetInternRandom();
        boolean isOpenInternRandom = node.isSetInternRandom();

        if (isSetInternRandom || isOpenInternRandom) {

            if (!isSetInternRandom || !isOpenInternRandom) {
                return false;
            }

            isSetInternRandom = this.internRandom.equals(node.internRandom);
            if (!isSetInternRandom) {
                return false;
            }
        }
        return true;
    }

    // Returns the same constant for every instance, so objects that isEqualTo accepts always share
    // a hash.
    @Override
    public int hashCode() {
        return 0;
    }

    // The argument is cast to EncryptReq, so comparing against any other type throws
    // ClassCastException.
    @Override
    public int compareTo(final Object arg0) {
        return this.compareWith((EncryptReq) arg0);
    }

    // Compares fields in id order and stops at the first difference. Each field compares presence
    // first, where unset sorts before set because false precedes true, and then compares values
    // only when both are set. For example, if a has no certificate and b has "x", Boolean false
    // against true gives -1, so a sorts first. A null node throws NullPointerException at
    // getClass.
    public int compareWith(final EncryptReq node) {
        if (!this.getClass().equals(node.getClass())) {
            return this.getClass().getName().compareTo(node.getClass().getName());
        }

        int lastComparison = 0;

        lastComparison = ((Boolean) this.isSetStage()).compareTo(node.isSetStage());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetStage()) {
            lastComparison = TBaseHelper.compareTo(this.stage, node.stage);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = ((Boolean) this.isSetStatMachId()).compareTo(node.isSetStatMachId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetStatMachId()) {
            lastComparison = TBaseHelper.compareTo(this.statMachId, node.statMachId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = ((Boolean) this.isSetCertificate()).compareTo(node.isSetCertificate());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetCertificate()) {
            lastComparison = TBaseHelper.compareTo(this.certificate, node.certificate);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = ((Boolean) this.isSetExternRandom()).compareTo(node.isSetExternRandom());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetExternRandom()) {
            lastComparison = TBaseHelper.compareTo(this.externRandom, node.externRandom);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = ((Boolean) this.isSetInternRandom()).compareTo(node.isSetInternRandom());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetInternRandom()) {
            lastComparison = TBaseHelper.compareTo(this.internRandom, node.internRandom);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        return 0;
    }

    // Returns null for any id outside 1 to 5 rather than throwing.
    public EncryptReq.Field findFieldById(final int fieldId) {
        return EncryptReq.Field.findByThriftId(fieldId);
    }

    @Override
    public TFieldIdEnum fieldForId(final int fieldId) {
        return this.findFieldById(fieldId);
    }

    // The protocol picks the scheme: a TTupleProtocol reports the tuple scheme, and other
    // protocols the standard one; the scheme then fills this instance in place.
    @Override
    public void read(final TProtocol iprot) throws TException {
        schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(final TProtocol oprot) throws TException {
        schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    // stage and statMachId are always printed, while each optional string appears only when set.
    // For example stage 2, statMachId "m1" and certificate "c" give "encrypt_req(stage:2,
    // statMachId:m1, certificate:c)".
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("encrypt_req");
        sb.append("(");
        sb.append("stage:");
        sb.append(this.stage);
        sb.append(", ");
        sb.append("statMachId:");
        if (this.statMachId == null) {
            sb.append("null");
        } else {
            sb.append(this.statMachId);
        }
        if (this.isSetCertificate()) {
            sb.append(", ");
            sb.append("certificate:");
            if (this.certificate == null) {
                sb.append("null");
            } else {
                sb.append(this.certificate);
            }
        }
        if (this.isSetExternRandom()) {
            sb.append(", ");
            sb.append("externRandom:");
            if (this.externRandom == null) {
                sb.append("null");
            } else {
                sb.append(this.externRandom);
            }
        }
        if (this.isSetInternRandom()) {
            sb.append(", ");
            sb.append("internRandom:");
            if (this.internRandom == null) {
                sb.append("null");
            } else {
                sb.append(this.internRandom);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    // Checks only statMachId; stage cannot be null, so readStruct tests its set bit separately
    // before calling this.
    public void validate() throws TException {
        if (this.statMachId == null) {
            throw new TProtocolException(
                    "Required field 'statMachId' was not present! Struct: " + this.toString());
        }
    }

    static {
        // EnumMap keeps entries in Field declaration order; stage and statMachId are marked
        // REQUIRED and the three other strings OPTIONAL.
        final Map<EncryptReq.Field, FieldMetaData> map = new EnumMap<>(EncryptReq.Field.class);
        map.put(EncryptReq.Field.STAGE,
                new FieldMetaData("stage", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.BYTE)));
        map.put(EncryptReq.Field.STAT_MACH_ID,
                new FieldMetaData("statMachId", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        map.put(EncryptReq.Field.CERTIFICATE,
                new FieldMetaData("certificate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        map.put(EncryptReq.Field.EXTERN_RANDOM,
                new FieldMetaData("externRandom", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        map.put(EncryptReq.Field.INTERN_RANDOM,
                new FieldMetaData("internRandom", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(map);
        // Registers the map globally under this class, so library code can look up the field
        // metadata by class.
        FieldMetaData.addStructMetaDataMap(EncryptReq.class, metaDataMap);
    }

    // Ties each member to its Thrift field id and wire name; the ids must stay in step with the
    // field descriptors and the scheme switch cases.
    public enum Field implements TFieldIdEnum {
        STAGE((short) 1, "stage"),
        STAT_MACH_ID((short) 2, "statMachId"),
        CERTIFICATE((short) 3, "certificate"),
        EXTERN_RANDOM((short) 4, "externRandom"),
        INTERN_RANDOM((short) 5, "internRandom");

        /**
         * Name-to-constant index, filled once when the enum class initializes.
         */
        private static final Map<String, EncryptReq.Field> BY_NAME = new HashMap<>();

        static {
            for (EncryptReq.Field field : EnumSet.allOf(EncryptReq.Field.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Maps wire ids to constants by explicit cases; an id this struct does not know yields
         * null, so callers must handle a null result.
         */
        public static EncryptReq.Field findByThriftId(final int fieldId) {
            switch (fieldId) {
            case 1:
                return STAGE;

            case 2:
                return STAT_MACH_ID;

            case 3:
                return CERTIFICATE;

            case 4:
                return EXTERN_RANDOM;

            case 5:
                return INTERN_RANDOM;

            }
            return null;
        }

        private final short thriftId;

        private final String fieldName;

        Field(final short thriftId, final String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return this.thriftId;
        }

        @Override
        public String getFieldName() {
            return this.fieldName;
        }
    }

    // Each getScheme call creates a fresh StandardSchemeImpl, so no state is shared between reads
    // or writes.
    static class StandardSchemeFactory implements SchemeFactory {

        private StandardSchemeFactory() {
            super();
        }

        @Override
        public IScheme getScheme() {
            return this.create();
        }

        public EncryptReq.StandardSchemeImpl create() {
            return new EncryptReq.StandardSchemeImpl();
        }
    }

    static class StandardSchemeImpl extends StandardScheme {

        private StandardSchemeImpl() {
            super();
        }

        @Override
        public void read(final TProtocol iprot, final TBase struct) throws TException {
            this.readStruct(iprot, (EncryptReq) struct);
        }

        /**
         * Reads field headers until a STOP header ends the struct. A known id with the expected
         * type is stored and marked set; a known id with a different type, or an unknown id, is
         * skipped with TProtocolUtil.skip, so extra fields are consumed and ignored rather than
         * breaking the read.
         */
        public void readStruct(final TProtocol iprot, final EncryptReq struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                case 1:
                    if (schemeField.type == TType.BYTE) {
                        struct.stage = iprot.readByte();
                        struct.setStageIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;

                case 2:
                    if (schemeField.type == TType.STRING) {
                        struct.statMachId = iprot.readString();
                        struct.setStatMachIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;

                case 3:
                    if (schemeField.type == TType.STRING) {
                        struct.certificate = iprot.readString();
                        struct.setCertificateIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;

                case 4:
                    if (schemeField.type == TType.STRING) {
                        struct.externRandom = iprot.readString();
                        struct.setExternRandomIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;

                case 5:
                    if (schemeField.type == TType.STRING) {
                        struct.internRandom = iprot.readString();
                        struct.setInternRandomIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;

                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                }
                // Called after every field, skipped ones included, so the protocol stays
                // positioned at the next field header.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Runs after the whole struct is consumed; if stage never arrived this throws, leaving
            // whatever fields were already read in the instance, and validate then requires
            // statMachId.
            if (!struct.isSetStage()) {
                throw new TProtocolException(
                        "Required field 'stage' was not found in serialized data! Struct: "
                                + struct.toString());
            }
            struct.validate();
        }

        @Override
        public void write(final TProtocol oprot, final TBase struct) throws TException {
            this.writeStruct(oprot, (EncryptReq) struct);
        }

        /**
         * Validation comes first, so nothing is written when statMachId is null. stage is written
         * every time because it has no null state, the optional strings only when non-null, and
         * the final STOP field lets the reader's loop end.
         */
        public void writeStruct(final TProtocol oprot, final EncryptReq struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(EncryptReq.STRUCT_DESC);
            oprot.writeFieldBegin(EncryptReq.STAGE_FIELD_DESC);
            oprot.writeByte(struct.stage);
            oprot.writeFieldEnd();
            if (struct.statMachId != null) {
                oprot.writeFieldBegin(EncryptReq.STAT_MACH_ID_FIELD_DESC);
                oprot.writeString(struct.statMachId);
                oprot.writeFieldEnd();
            }
            if ((struct.certificate != null) && struct.isSetCertificate()) {
                oprot.writeFieldBegin(EncryptReq.CERTIFICATE_FIELD_DESC);
                oprot.writeString(struct.certificate);
                oprot.writeFieldEnd();
            }
            if ((struct.externRandom != null) && struct.isSetExternRandom()) {
                oprot.writeFieldBegin(EncryptReq.EXTERN_RANDOM_FIELD_DESC);
                oprot.writeString(struct.externRandom);
                oprot.writeFieldEnd();
            }
            if ((struct.internRandom != null) && struct.isSetInternRandom()) {
                oprot.writeFieldBegin(EncryptReq.INTERN_RANDOM_FIELD_DESC);
                oprot.writeString(struct.internRandom);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    // Creates a new TupleSchemeImpl on each getScheme call, like the standard factory.
    static class TupleSchemeFactory implements SchemeFactory {
        private TupleSchemeFactory() {
            super();
        }

        @Override
        public IScheme getScheme() {
            return this.create();
        }

        public EncryptReq.TupleSchemeImpl create() {
            return new EncryptReq.TupleSchemeImpl();
        }
    }

    static class TupleSchemeImpl extends TupleScheme {

        private TupleSchemeImpl() {
            super();
        }

        @Override
        public void read(final TProtocol iprot, final TBase struct) throws TException {
            this.readTuple(iprot, (EncryptReq) struct);
        }

        /**
         * Tuple data carries no field headers, so reads must follow writeTuple's order exactly:
         * stage, statMachId, a 3-bit presence set, and then the present optional strings in bit
         * order. A protocol that is not a TTupleProtocol fails the cast with ClassCastException,
         * and no validate call follows the read.
         */
        public void readTuple(final TProtocol iprot, final EncryptReq struct) throws TException {
            final TTupleProtocol iprot2 = (TTupleProtocol) iprot;
            struct.stage = iprot2.readByte();
            struct.setStageIsSet(true);
            struct.statMachId = iprot2.readString();
            struct.setStatMachIdIsSet(true);
            // Bit 0 stands for certificate, bit 1 for externRandom and bit 2 for internRandom; for
            // example, bits 0 and 2 set mean two strings follow, certificate then internRandom,
            // and externRandom stays null.
            final BitSet incoming = iprot2.readBitSet(3);
            if (incoming.get(0)) {
                struct.certificate = iprot2.readString();
                struct.setCertificateIsSet(true);
            }
            if (incoming.get(1)) {
                struct.externRandom = iprot2.readString();
                struct.setExternRandomIsSet(true);
            }
            if (incoming.get(2)) {
                struct.internRandom = iprot2.readString();
                struct.setInternRandomIsSet(true);
            }
        }

        @Override
        public void write(final TProtocol oprot, final TBase struct) throws TException {
            this.writeTuple(oprot, (EncryptReq) struct);
        }

        /**
         * stage and statMachId go first with no presence marker, since the tuple format always
         * expects them. For example, with only externRandom set the bit set holds {1}, and a
         * single string follows it.
         */
        public void writeTuple(final TProtocol oprot, final EncryptReq struct) throws TException {
            final TTupleProtocol oprot2 = (TTupleProtocol) oprot;
            oprot2.writeByte(struct.stage);
            oprot2.writeString(struct.statMachId);
            final BitSet optionals = new BitSet();
            if (struct.isSetCertificate()) {
                optionals.set(0);
            }
            if (struct.isSetExternRandom()) {
                optionals.set(1);
            }
            if (struct.isSetInternRandom()) {
                optionals.set(2);
            }
            // The width 3 must match readBitSet(3) in readTuple, or the reader would misread the
            // strings that follow.
            oprot2.writeBitSet(optionals, 3);
            if (struct.isSetCertificate()) {
                oprot2.writeString(struct.certificate);
            }
            if (struct.isSetExternRandom()) {
                oprot2.writeString(struct.externRandom);
            }
            if (struct.isSetInternRandom()) {
                oprot2.writeString(struct.internRandom);
            }
        }
    }
}
