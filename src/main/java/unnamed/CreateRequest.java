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

/**
 * Thrift struct "create_req": the reader's serial number and random for a new state machine, in two stages.
 */
public class CreateRequest implements Serializable, Cloneable, Comparable, org.apache.thrift.TBase {
   private static final TStruct STRUCT_DESC = new TStruct("create_req");
   private static final TField STAGE_FIELD_DESC = new TField("stage", TType.BYTE, (short)1);
   private static final TField SERIAL_FIELD_DESC = new TField("serial", TType.STRING, (short)2);
   private static final TField CLIENT_UID_FIELD_DESC = new TField("clientUID", TType.STRING, (short)3);
   private static final TField RANDOM_FIELD_DESC = new TField("random", TType.STRING, (short)4);
   private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
   /**
    * Bit 0 records whether stage was assigned; the strings use null as "unset".
    */
   private byte __isset_bitfield = 0;
   private CreateRequest._Fields[] optionals = {CreateRequest._Fields.CLIENT_UID, CreateRequest._Fields.RANDOM};
   public byte stage;
   public String serial;
   public String clientUID;
   public String random;
   public static final Map<CreateRequest._Fields, FieldMetaData> metaDataMap;

   public int compareTo(Object other) {
      return this.compareToOther((CreateRequest)other);
   }

   public TBase deepCopy() {
      return this.copy();
   }

   public TFieldIdEnum fieldForId(int fieldId) {
      return this.findByThriftId(fieldId);
   }

   public Object getFieldValue(TFieldIdEnum field) {
      return this.getFieldByField((CreateRequest._Fields)field);
   }

   public boolean isSet(TFieldIdEnum field) {
      return this.isSetByField((CreateRequest._Fields)field);
   }

   public void setFieldValue(TFieldIdEnum field, Object value) {
      this.setFieldByField((CreateRequest._Fields)field, value);
   }

   public CreateRequest() {
   }

   public CreateRequest(CreateRequest other) {
      this.__isset_bitfield = other.__isset_bitfield;
      this.stage = other.stage;
      if (other.isSetSerial()) {
         this.serial = other.serial;
      }

      if (other.isSetClientUID()) {
         this.clientUID = other.clientUID;
      }

      if (other.isSetRandom()) {
         this.random = other.random;
      }

   }

   public CreateRequest copy() {
      return new CreateRequest(this);
   }

   public void clear() {
      this.setStageIsSet(false);
      this.stage = 0;
      this.serial = null;
      this.clientUID = null;
      this.random = null;
   }

   public byte getStage() {
      return this.stage;
   }

   public CreateRequest setStage(byte stage) {
      this.stage = stage;
      this.setStageIsSet(true);
      return this;
   }

   public void unsetStage() {
      this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 0);
   }

   public boolean isSetStage() {
      return EncodingUtils.testBit(this.__isset_bitfield, 0);
   }

   public void setStageIsSet(boolean value) {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, value);
   }

   public String getSerial() {
      return this.serial;
   }

   public CreateRequest setSerial(String serial) {
      this.serial = serial;
      return this;
   }

   public void unsetSerial() {
      this.serial = null;
   }

   public boolean isSetSerial() {
      return this.serial != null;
   }

   public void setSerialIsSet(boolean value) {
      if (!value) {
         this.serial = null;
      }

   }

   public String getClientUID() {
      return this.clientUID;
   }

   public CreateRequest setClientUID(String clientUID) {
      this.clientUID = clientUID;
      return this;
   }

   public void unsetClientUID() {
      this.clientUID = null;
   }

   public boolean isSetClientUID() {
      return this.clientUID != null;
   }

   public void setClientUIDIsSet(boolean value) {
      if (!value) {
         this.clientUID = null;
      }

   }

   public String getRandom() {
      return this.random;
   }

   public CreateRequest setRandom(String random) {
      this.random = random;
      return this;
   }

   public void unsetRandom() {
      this.random = null;
   }

   public boolean isSetRandom() {
      return this.random != null;
   }

   public void setRandomIsSet(boolean value) {
      if (!value) {
         this.random = null;
      }

   }

   public void setFieldByField(CreateRequest._Fields field, Object value) {
      switch (field) {
         case STAGE:
            if (value == null) {
               this.unsetStage();
            } else {
               this.setStage((Byte)value);
            }
            break;
         case SERIAL:
            if (value == null) {
               this.unsetSerial();
            } else {
               this.setSerial((String)value);
            }
            break;
         case CLIENT_UID:
            if (value == null) {
               this.unsetClientUID();
            } else {
               this.setClientUID((String)value);
            }
            break;
         case RANDOM:
            if (value == null) {
               this.unsetRandom();
            } else {
               this.setRandom((String)value);
            }
      }

   }

   public Object getFieldByField(CreateRequest._Fields field) {
      switch (field) {
         case STAGE:
            return this.getStage();
         case SERIAL:
            return this.getSerial();
         case CLIENT_UID:
            return this.getClientUID();
         case RANDOM:
            return this.getRandom();
         default:
            throw new IllegalStateException();
      }
   }

   public boolean isSetByField(CreateRequest._Fields field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch (field) {
            case STAGE:
               return this.isSetStage();
            case SERIAL:
               return this.isSetSerial();
            case CLIENT_UID:
               return this.isSetClientUID();
            case RANDOM:
               return this.isSetRandom();
            default:
               throw new IllegalStateException();
         }
      }
   }

   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof CreateRequest ? this.equalsTo((CreateRequest)that) : false;
      }
   }

   public boolean equalsTo(CreateRequest that) {
      if (that == null) {
         return false;
      } else {
         if (this.stage != that.stage) {
            return false;
         }

         boolean this_present_serial = this.isSetSerial();
         boolean that_present_serial = that.isSetSerial();
         if (this_present_serial || that_present_serial) {
            if (!this_present_serial || !that_present_serial) {
               return false;
            }

            if (!this.serial.equals(that.serial)) {
               return false;
            }
         }

         boolean this_present_clientUID = this.isSetClientUID();
         boolean that_present_clientUID = that.isSetClientUID();
         if (this_present_clientUID || that_present_clientUID) {
            if (!this_present_clientUID || !that_present_clientUID) {
               return false;
            }

            if (!this.clientUID.equals(that.clientUID)) {
               return false;
            }
         }

         boolean this_present_random = this.isSetRandom();
         boolean that_present_random = that.isSetRandom();
         if (this_present_random || that_present_random) {
            if (!this_present_random || !that_present_random) {
               return false;
            }

            if (!this.random.equals(that.random)) {
               return false;
            }
         }

         return true;
      }
   }

   public int hashCode() {
      return 0;
   }

   public int compareToOther(CreateRequest other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison = 0;
      lastComparison = Boolean.valueOf(this.isSetStage()).compareTo(other.isSetStage());
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.isSetStage()) {
         lastComparison = TBaseHelper.compareTo(this.stage, other.stage);
         if (lastComparison != 0) {
            return lastComparison;
         }
      }

      lastComparison = Boolean.valueOf(this.isSetSerial()).compareTo(other.isSetSerial());
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.isSetSerial()) {
         lastComparison = TBaseHelper.compareTo(this.serial, other.serial);
         if (lastComparison != 0) {
            return lastComparison;
         }
      }

      lastComparison = Boolean.valueOf(this.isSetClientUID()).compareTo(other.isSetClientUID());
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.isSetClientUID()) {
         lastComparison = TBaseHelper.compareTo(this.clientUID, other.clientUID);
         if (lastComparison != 0) {
            return lastComparison;
         }
      }

      lastComparison = Boolean.valueOf(this.isSetRandom()).compareTo(other.isSetRandom());
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.isSetRandom()) {
         lastComparison = TBaseHelper.compareTo(this.random, other.random);
         if (lastComparison != 0) {
            return lastComparison;
         }
      }

      return 0;
   }

   public CreateRequest._Fields findByThriftId(int fieldId) {
      return CreateRequest._Fields.findByThriftId(fieldId);
   }

   public void read(TProtocol iprot) throws TException {
      SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
   }

   public void write(TProtocol oprot) throws TException {
      SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
   }

   public String toString() {
      StringBuilder sb = new StringBuilder("create_req(");
      sb.append("stage:");
      sb.append(this.stage);
      sb.append(", ");
      sb.append("serial:");
      if (this.serial == null) {
         sb.append("null");
      } else {
         sb.append(this.serial);
      }

      if (this.isSetClientUID()) {
         sb.append(", ");
         sb.append("clientUID:");
         if (this.clientUID == null) {
            sb.append("null");
         } else {
            sb.append(this.clientUID);
         }
      }

      if (this.isSetRandom()) {
         sb.append(", ");
         sb.append("random:");
         if (this.random == null) {
            sb.append("null");
         } else {
            sb.append(this.random);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   public void validate() throws TException {
      if (this.serial == null) {
         throw new TProtocolException("Required field 'serial' was not present! Struct: " + this.toString());
      }
   }

   static {
      SCHEMES.put(StandardScheme.class, new CreateRequest.CreateRequestStandardSchemeFactory());
      SCHEMES.put(TupleScheme.class, new CreateRequest.CreateRequestTupleSchemeFactory());
      Map tmpMap = new EnumMap(CreateRequest._Fields.class);
      tmpMap.put(CreateRequest._Fields.STAGE, new FieldMetaData("stage", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.BYTE)));
      tmpMap.put(CreateRequest._Fields.SERIAL, new FieldMetaData("serial", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(CreateRequest._Fields.CLIENT_UID, new FieldMetaData("clientUID", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(CreateRequest._Fields.RANDOM, new FieldMetaData("random", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(CreateRequest.class, metaDataMap);
   }

   public static enum _Fields implements TFieldIdEnum {
      STAGE((short)1, "stage"),
      SERIAL((short)2, "serial"),
      CLIENT_UID((short)3, "clientUID"),
      RANDOM((short)4, "random");

      private static final Map<String, CreateRequest._Fields> byName = new HashMap<>();
      private final short thriftFieldId;
      private final String fieldName;

      public static CreateRequest._Fields findByThriftId(int fieldId) {
         switch (fieldId) {
            case 1:
               return STAGE;
            case 2:
               return SERIAL;
            case 3:
               return CLIENT_UID;
            case 4:
               return RANDOM;
            default:
               return null;
         }
      }

      private _Fields(short thriftId, String fieldName) {
         this.thriftFieldId = thriftId;
         this.fieldName = fieldName;
      }

      public short getThriftFieldId() {
         return this.thriftFieldId;
      }

      public String getFieldName() {
         return this.fieldName;
      }

      static {
         for(CreateRequest._Fields field : EnumSet.allOf(CreateRequest._Fields.class)) {
            byName.put(field.getFieldName(), field);
         }

      }
   }

   static class CreateRequestStandardScheme extends StandardScheme<CreateRequest> {
      private CreateRequestStandardScheme() {
      }

      public void read(TProtocol iprot, CreateRequest struct) throws TException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
               iprot.readStructEnd();
               if (!struct.isSetStage()) {
                  throw new TProtocolException("Required field 'stage' was not found in serialized data! Struct: " + struct.toString());
               }

               struct.validate();
               return;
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
                     struct.serial = iprot.readString();
                     struct.setSerialIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               case 3:
                  if (schemeField.type == TType.STRING) {
                     struct.clientUID = iprot.readString();
                     struct.setClientUIDIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               case 4:
                  if (schemeField.type == TType.STRING) {
                     struct.random = iprot.readString();
                     struct.setRandomIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               default:
                  TProtocolUtil.skip(iprot, schemeField.type);
            }

            iprot.readFieldEnd();
         }
      }

      public void write(TProtocol oprot, CreateRequest struct) throws TException {
         struct.validate();
         oprot.writeStructBegin(CreateRequest.STRUCT_DESC);
         oprot.writeFieldBegin(CreateRequest.STAGE_FIELD_DESC);
         oprot.writeByte(struct.stage);
         oprot.writeFieldEnd();
         if (struct.serial != null) {
            oprot.writeFieldBegin(CreateRequest.SERIAL_FIELD_DESC);
            oprot.writeString(struct.serial);
            oprot.writeFieldEnd();
         }

         if (struct.clientUID != null && struct.isSetClientUID()) {
            oprot.writeFieldBegin(CreateRequest.CLIENT_UID_FIELD_DESC);
            oprot.writeString(struct.clientUID);
            oprot.writeFieldEnd();
         }

         if (struct.random != null && struct.isSetRandom()) {
            oprot.writeFieldBegin(CreateRequest.RANDOM_FIELD_DESC);
            oprot.writeString(struct.random);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   static class CreateRequestStandardSchemeFactory implements SchemeFactory {
      private CreateRequestStandardSchemeFactory() {
      }

      public CreateRequest.CreateRequestStandardScheme getScheme() {
         return new CreateRequest.CreateRequestStandardScheme();
      }
   }

   static class CreateRequestTupleScheme extends TupleScheme<CreateRequest> {
      private CreateRequestTupleScheme() {
      }

      /**
       * Order is the format: the required fields, a bit mask of the optional strings present, then
       * those strings.
       */
      public void write(TProtocol prot, CreateRequest struct) throws TException {
         TTupleProtocol oprot = (TTupleProtocol)prot;
         oprot.writeByte(struct.stage);
         oprot.writeString(struct.serial);
         BitSet optionals = new BitSet();
         if (struct.isSetClientUID()) {
            optionals.set(0);
         }

         if (struct.isSetRandom()) {
            optionals.set(1);
         }

         oprot.writeBitSet(optionals, 2);
         if (struct.isSetClientUID()) {
            oprot.writeString(struct.clientUID);
         }

         if (struct.isSetRandom()) {
            oprot.writeString(struct.random);
         }

      }

      public void read(TProtocol prot, CreateRequest struct) throws TException {
         TTupleProtocol iprot = (TTupleProtocol)prot;
         struct.stage = iprot.readByte();
         struct.setStageIsSet(true);
         struct.serial = iprot.readString();
         struct.setSerialIsSet(true);
         BitSet incoming = iprot.readBitSet(2);
         if (incoming.get(0)) {
            struct.clientUID = iprot.readString();
            struct.setClientUIDIsSet(true);
         }

         if (incoming.get(1)) {
            struct.random = iprot.readString();
            struct.setRandomIsSet(true);
         }

      }
   }

   static class CreateRequestTupleSchemeFactory implements SchemeFactory {
      private CreateRequestTupleSchemeFactory() {
      }

      public CreateRequest.CreateRequestTupleScheme getScheme() {
         return new CreateRequest.CreateRequestTupleScheme();
      }
   }
}
