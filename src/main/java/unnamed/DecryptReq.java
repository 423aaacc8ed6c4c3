/*
 * Holds a Thrift request struct named decrypt_req and converts it to and from Thrift protocols.
 * The struct has five fields. A byte stage and a string statMachId are required, while data,
 * certificate and internRandom are optional. A string counts as present when it is non-null, and
 * stage counts as present when bit 0 of a bitfield is set. read and write look up the protocol's
 * scheme class in a static map and hand the work to one of two schemes. The standard scheme writes
 * tagged fields and skips unknown ones on read. The tuple scheme writes the required values, then
 * a three-bit presence mask, then the optional values. The nested Field enum maps Thrift ids to
 * names for the generic accessors.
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

/**
 * Equality and ordering go field by field in Thrift id order, and the nested Field enum is the key
 * that the generic TBase accessors take.
 */
public class DecryptReq implements Serializable, Cloneable, Comparable<DecryptReq>, TBase<DecryptReq, DecryptReq.Field> {
   private static final TStruct STRUCT_DESC = new TStruct("decrypt_req");
   /**
    * Each descriptor carries the wire name, type and id that the standard writer emits, so ids 1
    * to 5 here must agree with the Field enum and with the switch in the standard reader.
    */
   private static final TField STAGE_FIELD_DESC = new TField("stage", TType.BYTE, (short)1);
   private static final TField STAT_MACH_ID_FIELD_DESC = new TField("statMachId", TType.STRING, (short)2);
   private static final TField DATA_FIELD_DESC = new TField("data", TType.STRING, (short)3);
   private static final TField CERTIFICATE_FIELD_DESC = new TField("certificate", TType.STRING, (short)4);
   private static final TField INTERN_RANDOM_FIELD_DESC = new TField("internRandom", TType.STRING, (short)5);
   /**
    * Keyed by the scheme class a protocol reports, and filled in the static block, which runs at
    * class loading before any read or write can reach it.
    */
   private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<>();
   public byte stage;
   public String statMachId;
   public String data;
   public String certificate;
   public String internRandom;
   /**
    * Only bit 0 is used, for stage, because a primitive byte has no null to mark absence, whereas
    * the string fields use null.
    */
   private byte __isset_bitfield = 0;
   /**
    * Lists the three optional fields in id order, the same order as bits 0 to 2 of the tuple
    * scheme's presence mask.
    */
   private DecryptReq.Field[] optionals = new DecryptReq.Field[]{DecryptReq.Field.DATA, DecryptReq.Field.CERTIFICATE, DecryptReq.Field.INTERN_RANDOM};
   /**
    * Unmodifiable once built in the static block, and registered there with FieldMetaData.
    */
   public static final Map<DecryptReq.Field, FieldMetaData> metaDataMap;

   public DecryptReq() {
   }

   /**
    * Copies the isset bits first so the copy keeps stage's presence state. String references are
    * shared, which is harmless since String is immutable, and absent strings stay null.
    */
   public DecryptReq(DecryptReq other) {
      this.__isset_bitfield = other.__isset_bitfield;
      this.stage = other.stage;
      if (other.isSetStatMachId()) {
         this.statMachId = other.statMachId;
      }

      if (other.isSetData()) {
         this.data = other.data;
      }

      if (other.isSetCertificate()) {
         this.certificate = other.certificate;
      }

      if (other.isSetInternRandom()) {
         this.internRandom = other.internRandom;
      }

   }

   @Override
   public DecryptReq deepCopy() {
      return this.copy();
   }

   public DecryptReq copy() {
      return new DecryptReq(this);
   }

   @Override
   public void clear() {
      // Clearing the bit matters: zeroing stage alone would leave it still reported as set.
      this.setStageIsSet(false);
      this.stage = 0;
      this.statMachId = null;
      this.data = null;
      this.certificate = null;
      this.internRandom = null;
   }

   /**
    * Returns the stored byte whether or not it is marked set.
    */
   public byte getStage() {
      return this.stage;
   }

   public DecryptReq setStage(byte stage) {
      this.stage = stage;
      this.setStageIsSet(true);
      return this;
   }

   public void unsetStage() {
      this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 0);
   }

   public boolean isStageSet() {
      return EncodingUtils.testBit(this.__isset_bitfield, 0);
   }

   /**
    * Changes only bit 0 of the bitfield and leaves the other bits as they are.
    */
   public void setStageIsSet(boolean value) {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, value);
   }

   public String getStatMachId() {
      return this.statMachId;
   }

   /**
    * Returns this so calls can chain; passing null leaves the field unset, since presence is
    * judged by non-null.
    */
   public DecryptReq setStatMachId(String statMachId) {
      this.statMachId = statMachId;
      return this;
   }

   public void unsetStatMachId() {
      this.statMachId = null;
   }

   public boolean isSetStatMachId() {
      return this.statMachId != null;
   }

   /**
    * Passing true does nothing, because presence comes only from a non-null value being assigned.
    */
   public void setStatMachIdIsSet(boolean value) {
      if (!value) {
         this.statMachId = null;
      }

   }

   public String getData() {
      return this.data;
   }

   public DecryptReq setData(String data) {
      this.data = data;
      return this;
   }

   public void unsetData() {
      this.data = null;
   }

   public boolean isSetData() {
      return this.data != null;
   }

   public void setDataIsSet(boolean value) {
      if (!value) {
         this.data = null;
      }

   }

   public String getCertificate() {
      return this.certificate;
   }

   public DecryptReq setCertificate(String certificate) {
      this.certificate = certificate;
      return this;
   }

   public void unsetCertificate() {
      this.certificate = null;
   }

   public boolean isSetCertificate() {
      return this.certificate != null;
   }

   public void setCertificateIsSet(boolean value) {
      if (!value) {
         this.certificate = null;
      }

   }

   public String getInternRandom() {
      return this.internRandom;
   }

   public DecryptReq setInternRandom(String internRandom) {
      this.internRandom = internRandom;
      return this;
   }

   public void unsetInternRandom() {
      this.internRandom = null;
   }

   public boolean isSetInternRandom() {
      return this.internRandom != null;
   }

   public void setInternRandomIsSet(boolean value) {
      if (!value) {
         this.internRandom = null;
      }

   }

   @Override
   public void setFieldValue(DecryptReq.Field field, Object value) {
      switch(field) {
         case STAGE:
            if (value == null) {
               this.unsetStage();
            } else {
               this.setStage((Byte)value);
            }
            break;
         case STAT_MACH_ID:
            if (value == null) {
               this.unsetStatMachId();
            } else {
               this.setStatMachId((String)value);
            }
            break;
         case DATA:
            if (value == null) {
               this.unsetData();
            } else {
               this.setData((String)value);
            }
            break;
         case CERTIFICATE:
            if (value == null) {
               this.unsetCertificate();
            } else {
               this.setCertificate((String)value);
            }
            break;
         case INTERN_RANDOM:
            if (value == null) {
               this.unsetInternRandom();
            } else {
               this.setInternRandom((String)value);
            }
      }

   }

   @Override
   public Object getFieldValue(DecryptReq.Field field) {
      return this.fieldValueOf(field);
   }

   /**
    * stage comes back boxed even when unset, so an unset stage reads as whatever byte is stored;
    * isSetField is the way to tell absence.
    */
   public Object fieldValueOf(DecryptReq.Field field) {
      switch(field) {
         case STAGE:
            return this.getStage();
         case STAT_MACH_ID:
            return this.getStatMachId();
         case DATA:
            return this.getData();
         case CERTIFICATE:
            return this.getCertificate();
         case INTERN_RANDOM:
            return this.getInternRandom();
         default:
            throw new IllegalStateException();
      }
   }

   @Override
   public boolean isSet(DecryptReq.Field field) {
      return this.isSetField(field);
   }

   /**
    * A null field is rejected with IllegalArgumentException before the switch is reached.
    */
   public boolean isSetField(DecryptReq.Field field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch(field) {
            case STAGE:
               return this.isStageSet();
            case STAT_MACH_ID:
               return this.isSetStatMachId();
            case DATA:
               return this.isSetData();
            case CERTIFICATE:
               return this.isSetCertificate();
            case INTERN_RANDOM:
               return this.isSetInternRandom();
            default:
               throw new IllegalStateException();
         }
      }
   }

   @Override
   public boolean equals(Object that) {
      // null and objects of other types are never equal; otherwise deepEquals decides.
      return that == null ? false : (that instanceof DecryptReq ? this.deepEquals((DecryptReq)that) : false);
   }

   /**
    * stage is compared by value without looking at its isset bit, so an unset stage equals a set
    * stage holding the same byte. Each string field is equal when absent on both sides and unequal
    * when present on only one. When present on both, it is compared with String.equals. Getting
    * past all four string checks means every field matched.
    */
   public boolean deepEquals(DecryptReq that) {
      if (that == null) {
         return false;
      } else {
         label99: {
            if (this.stage != that.stage) {
               return false;
            }

            boolean this_present_statMachId = this.isSetStatMachId();
            boolean that_present_statMachId = that.isSetStatMachId();
            if (this_present_statMachId || that_present_statMachId) {
               if (!this_present_statMachId || !that_present_statMachId) {
                  return false;
               }

               if (!this.statMachId.equals(that.statMachId)) {
                  return false;
               }
            }

            boolean this_present_data = this.isSetData();
            boolean that_present_data = that.isSetData();
            if (this_present_data || that_present_data) {
               if (!this_present_data || !that_present_data) {
                  return false;
               }

               if (!this.data.equals(that.data)) {
                  return false;
               }
            }

            boolean this_present_certificate = this.isSetCertificate();
            boolean that_present_certificate = that.isSetCertificate();
            if (this_present_certificate || that_present_certificate) {
               if (!this_present_certificate || !that_present_certificate) {
                  return false;
               }

               if (!this.certificate.equals(that.certificate)) {
                  return false;
               }
            }

            boolean this_present_internRandom = this.isSetInternRandom();
            boolean that_present_internRandom = that.isSetInternRandom();
            if (this_present_internRandom || that_present_internRandom) {
               if (!this_present_internRandom || !that_present_internRandom) {
                  return false;
               }

               // When the last field matches, control leaves the labelled block and falls through
               // to the true result.
               if (this.internRandom.equals(that.internRandom)) {
                  break label99;
               }

               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      return 0;
   }

   public int compareTo(DecryptReq other) {
      return this.compareFields(other);
   }

   /**
    * Instances of different classes are ordered by class name. Within this class, each field in id
    * order is compared first by presence and then, when both sides have it, by value, and the
    * first nonzero result is returned. Unset sorts before set because Boolean false is less than
    * true. For example, a request without data compares below an otherwise identical one with
    * data, giving a negative result.
    */
   public int compareFields(DecryptReq other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      }

      int lastComparison = Boolean.valueOf(this.isStageSet()).compareTo(other.isStageSet());
      if (lastComparison != 0) {
         return lastComparison;
      } else {
         // Only this side's flag needs checking, because the presence comparison just above proved
         // both flags equal.
         if (this.isStageSet()) {
            lastComparison = TBaseHelper.compareTo(this.stage, other.stage);
            if (lastComparison != 0) {
               return lastComparison;
            }
         }

         lastComparison = Boolean.valueOf(this.isSetStatMachId()).compareTo(other.isSetStatMachId());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetStatMachId()) {
               lastComparison = TBaseHelper.compareTo(this.statMachId, other.statMachId);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetData()).compareTo(other.isSetData());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetData()) {
                  lastComparison = TBaseHelper.compareTo(this.data, other.data);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetCertificate()).compareTo(other.isSetCertificate());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.isSetCertificate()) {
                     lastComparison = TBaseHelper.compareTo(this.certificate, other.certificate);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetInternRandom()).compareTo(other.isSetInternRandom());
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.isSetInternRandom()) {
                        lastComparison = TBaseHelper.compareTo(this.internRandom, other.internRandom);
                        if (lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     return 0;
                  }
               }
            }
         }
      }
   }

   @Override
   public DecryptReq.Field fieldForId(int fieldId) {
      return this.fieldForThriftId(fieldId);
   }

   public DecryptReq.Field fieldForThriftId(int fieldId) {
      return DecryptReq.Field.findByThriftId(fieldId);
   }

   @Override
   public void read(TProtocol iprot) throws TException {
      // The scheme class the protocol reports selects the factory, and a fresh scheme object is
      // built on each call.
      schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
   }

   @Override
   public void write(TProtocol oprot) throws TException {
      schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
   }

   @Override
   public String toString() {
      // stage and statMachId are always printed, and the optional strings only when set. Since
      // first is false after stage, every later entry is preceded by a comma. For example, stage
      // 2, statMachId m and only data d give decrypt_req(stage:2, statMachId:m, data:d).
      StringBuilder sb = new StringBuilder("decrypt_req(");
      boolean first = true;
      sb.append("stage:");
      sb.append(this.stage);
      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("statMachId:");
      if (this.statMachId == null) {
         sb.append("null");
      } else {
         sb.append(this.statMachId);
      }

      first = false;
      if (this.isSetData()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("data:");
         if (this.data == null) {
            sb.append("null");
         } else {
            sb.append(this.data);
         }

         first = false;
      }

      if (this.isSetCertificate()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("certificate:");
         if (this.certificate == null) {
            sb.append("null");
         } else {
            sb.append(this.certificate);
         }

         first = false;
      }

      if (this.isSetInternRandom()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("internRandom:");
         if (this.internRandom == null) {
            sb.append("null");
         } else {
            sb.append(this.internRandom);
         }

         first = false;
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Checks only statMachId. The stage requirement is enforced by the standard reader through the
    * isset bit, and the writers emit stage unconditionally.
    */
   public void validate() throws TException {
      if (this.statMachId == null) {
         throw new TProtocolException("Required field 'statMachId' was not present! Struct: " + this.toString());
      }
   }

   static {
      // Both schemes must be registered here, since read and write fetch their factory from this
      // map by the protocol's scheme class.
      schemes.put(StandardScheme.class, new DecryptReq.DecryptReqStandardSchemeFactory());
      schemes.put(TupleScheme.class, new DecryptReq.DecryptReqTupleSchemeFactory());
      // EnumMap keeps entries in Field declaration order, which is also Thrift id order.
      Map<DecryptReq.Field, FieldMetaData> tmpMap = new EnumMap<>(DecryptReq.Field.class);
      // The requirements match the optionals list and the tuple bitset.
      tmpMap.put(DecryptReq.Field.STAGE, new FieldMetaData("stage", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.BYTE)));
      tmpMap.put(DecryptReq.Field.STAT_MACH_ID, new FieldMetaData("statMachId", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(DecryptReq.Field.DATA, new FieldMetaData("data", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(DecryptReq.Field.CERTIFICATE, new FieldMetaData("certificate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(DecryptReq.Field.INTERN_RANDOM, new FieldMetaData("internRandom", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the map so metadata lookups made through FieldMetaData by class can find this
      // struct.
      FieldMetaData.addStructMetaDataMap(DecryptReq.class, metaDataMap);
   }

   /**
    * Reads and writes fields tagged with id and type, so either side tolerates fields it does not
    * know.
    */
   static class DecryptReqStandardScheme extends StandardScheme<DecryptReq> {
      private DecryptReqStandardScheme() {
      }

      /**
       * Reads tagged fields until a STOP marker. A known id with an unexpected type, or an unknown
       * id, is skipped rather than failing, and a repeated id overwrites the earlier value.
       * Required-field checks run only after STOP, once the whole struct has been consumed.
       */
      public void read(TProtocol iprot, DecryptReq struct) throws TException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
               iprot.readStructEnd();
               // Stage needs its own check because a default 0 cannot be told from a real value
               // without the bit.
               if (!struct.isStageSet()) {
                  throw new TProtocolException("Required field 'stage' was not found in serialized data! Struct: " + struct.toString());
               }

               struct.validate();
               return;
            }

            // Ids 1 to 5 correspond to stage, statMachId, data, certificate and internRandom,
            // matching the field descriptors.
            switch(schemeField.id) {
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
                     struct.data = iprot.readString();
                     struct.setDataIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               case 4:
                  if (schemeField.type == TType.STRING) {
                     struct.certificate = iprot.readString();
                     struct.setCertificateIsSet(true);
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
            }

            // Called after every field, including skipped ones, so the protocol stays aligned for
            // the next readFieldBegin.
            iprot.readFieldEnd();
         }
      }

      /**
       * Validation runs before anything is written, so a missing statMachId throws without
       * emitting a partial struct. Stage is written whatever its bit says, and each optional
       * string only when it is non-null. The closing STOP marker ends the reader's loop.
       */
      public void write(TProtocol oprot, DecryptReq struct) throws TException {
         struct.validate();
         oprot.writeStructBegin(DecryptReq.STRUCT_DESC);
         oprot.writeFieldBegin(DecryptReq.STAGE_FIELD_DESC);
         oprot.writeByte(struct.stage);
         oprot.writeFieldEnd();
         if (struct.statMachId != null) {
            oprot.writeFieldBegin(DecryptReq.STAT_MACH_ID_FIELD_DESC);
            oprot.writeString(struct.statMachId);
            oprot.writeFieldEnd();
         }

         if (struct.data != null && struct.isSetData()) {
            oprot.writeFieldBegin(DecryptReq.DATA_FIELD_DESC);
            oprot.writeString(struct.data);
            oprot.writeFieldEnd();
         }

         if (struct.certificate != null && struct.isSetCertificate()) {
            oprot.writeFieldBegin(DecryptReq.CERTIFICATE_FIELD_DESC);
            oprot.writeString(struct.certificate);
            oprot.writeFieldEnd();
         }

         if (struct.internRandom != null && struct.isSetInternRandom()) {
            oprot.writeFieldBegin(DecryptReq.INTERN_RANDOM_FIELD_DESC);
            oprot.writeString(struct.internRandom);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   static class DecryptReqStandardSchemeFactory implements SchemeFactory {
      private DecryptReqStandardSchemeFactory() {
      }

      public DecryptReq.DecryptReqStandardScheme getScheme() {
         return new DecryptReq.DecryptReqStandardScheme();
      }
   }

   /**
    * Writes no field ids or types, so reader and writer must agree on the exact layout: stage,
    * statMachId, a three-bit mask, then the present optional strings in id order.
    */
   static class DecryptReqTupleScheme extends TupleScheme<DecryptReq> {
      private DecryptReqTupleScheme() {
      }

      /**
       * Required values go first with no presence marker, and this method does not call validate.
       */
      public void write(TProtocol prot, DecryptReq struct) throws TException {
         TTupleProtocol oprot = (TTupleProtocol)prot;
         oprot.writeByte(struct.stage);
         oprot.writeString(struct.statMachId);
         // Bit 0 marks data, bit 1 certificate and bit 2 internRandom. For example, if data and
         // internRandom are present, bits 0 and 2 are set, and the data and internRandom strings
         // follow in that order with no slot for certificate.
         BitSet optionals = new BitSet();
         if (struct.isSetData()) {
            optionals.set(0);
         }

         if (struct.isSetCertificate()) {
            optionals.set(1);
         }

         if (struct.isSetInternRandom()) {
            optionals.set(2);
         }

         // The width of 3 must equal the width passed to readBitSet in read, or the mask and the
         // strings after it would be misread.
         oprot.writeBitSet(optionals, 3);
         // Values are written in the same order as their mask bits, which read relies on.
         if (struct.isSetData()) {
            oprot.writeString(struct.data);
         }

         if (struct.isSetCertificate()) {
            oprot.writeString(struct.certificate);
         }

         if (struct.isSetInternRandom()) {
            oprot.writeString(struct.internRandom);
         }

      }

      /**
       * Mirrors write step for step. Stage and statMachId are taken as present because the layout
       * always carries them.
       */
      public void read(TProtocol prot, DecryptReq struct) throws TException {
         TTupleProtocol iprot = (TTupleProtocol)prot;
         struct.stage = iprot.readByte();
         struct.setStageIsSet(true);
         struct.statMachId = iprot.readString();
         struct.setStatMachIdIsSet(true);
         // Each set bit means one more string follows, read in bit order.
         BitSet incoming = iprot.readBitSet(3);
         if (incoming.get(0)) {
            struct.data = iprot.readString();
            struct.setDataIsSet(true);
         }

         if (incoming.get(1)) {
            struct.certificate = iprot.readString();
            struct.setCertificateIsSet(true);
         }

         if (incoming.get(2)) {
            struct.internRandom = iprot.readString();
            struct.setInternRandomIsSet(true);
         }

      }
   }

   static class DecryptReqTupleSchemeFactory implements SchemeFactory {
      private DecryptReqTupleSchemeFactory() {
      }

      public DecryptReq.DecryptReqTupleScheme getScheme() {
         return new DecryptReq.DecryptReqTupleScheme();
      }
   }

   /**
    * Ids and names must agree with the TField descriptors, since the standard scheme writes by
    * descriptor while generic code finds fields by these constants.
    */
   public static enum Field implements TFieldIdEnum {
      STAGE((short)1, "stage"),
      STAT_MACH_ID((short)2, "statMachId"),
      DATA((short)3, "data"),
      CERTIFICATE((short)4, "certificate"),
      INTERN_RANDOM((short)5, "internRandom");

      /**
       * Maps each wire name to its constant and is filled from every constant in the static block
       * below.
       */
      private static final Map<String, DecryptReq.Field> BY_NAME = new HashMap<>();
      private final short thriftId;
      private final String fieldName;

      /**
       * Returns null for any id outside 1 to 5, so callers can treat it as an unknown field.
       */
      public static DecryptReq.Field findByThriftId(int fieldId) {
         switch(fieldId) {
            case 1:
               return STAGE;
            case 2:
               return STAT_MACH_ID;
            case 3:
               return DATA;
            case 4:
               return CERTIFICATE;
            case 5:
               return INTERN_RANDOM;
            default:
               return null;
         }
      }

      private Field(short thriftId, String fieldName) {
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

      static {
         // The enum's static block runs after all five constants exist, so allOf sees each of
         // them.
         for(DecryptReq.Field field : EnumSet.allOf(DecryptReq.Field.class)) {
            BY_NAME.put(field.getFieldName(), field);
         }

      }
   }
}
