/*
 * Holds a response record with a required 16-bit state and two optional strings, and converts it
 * to and from Thrift protocols. The generic TBase accessors cast their argument to the nested
 * _Fields enum and pass it to per-field switch methods, so field dispatch sits in one place.
 * Presence of state is tracked in a byte bitfield because a primitive short cannot be null, while
 * each string counts as present exactly when it is non-null. read and write pick a scheme by the
 * protocol's scheme class: the standard scheme writes tagged fields, and the tuple scheme writes
 * state, then a two-bit presence mask, then only the present strings.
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

public class CreateRsp implements Serializable, Cloneable, Comparable, org.apache.thrift.TBase {
   /**
    * The ids 1 to 3 and the wire types in these descriptors must agree with the _Fields ids and
    * with the cases the standard reader switches on, or written fields would be skipped on read.
    */
   private static final TStruct STRUCT_DESC = new TStruct("create_rsp");
   private static final TField STATE_FIELD_DESC = new TField("state", TType.I16, (short)1);
   private static final TField RANDOM_FIELD_DESC = new TField("random", TType.STRING, (short)2);
   private static final TField STAT_MACH_ID_FIELD_DESC = new TField("statMachId", TType.STRING, (short)3);
   /**
    * Filled by the static block and keyed by the class that TProtocol.getScheme() returns; a
    * protocol whose scheme class is not registered makes get return null, and read or write then
    * fails with a NullPointerException.
    */
   private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
   /**
    * Bit 0 records whether state has been set; the other bits are not used by the code shown.
    */
   private byte __isset_bitfield = 0;
   private CreateRsp._Fields[] optionals = {CreateRsp._Fields.RANDOM, CreateRsp._Fields.STAT_MACH_ID};
   /**
    * Assigning these public fields directly skips the setters, so writing state this way leaves
    * bit 0 of the bitfield unchanged.
    */
   public short state;
   public String random;
   public String statMachId;
   public static final Map<CreateRsp._Fields, FieldMetaData> metaDataMap;

   /**
    * The argument is cast, so passing anything that is not a CreateRsp throws ClassCastException.
    */
   public int compareTo(Object other) {
      return this.compareToOther((CreateRsp)other);
   }

   public TBase deepCopy() {
      return this.copy();
   }

   public TFieldIdEnum fieldForId(int fieldId) {
      return this.findByThriftId(fieldId);
   }

   public Object getFieldValue(TFieldIdEnum field) {
      return this.getFieldByField((CreateRsp._Fields)field);
   }

   public boolean isSet(TFieldIdEnum field) {
      return this.isSetByField((CreateRsp._Fields)field);
   }

   public void setFieldValue(TFieldIdEnum field, Object value) {
      this.setFieldByField((CreateRsp._Fields)field, value);
   }

   public CreateRsp() {
   }

   /**
    * Copies the bitfield as well as the value, so a state that was explicitly set to 0 stays
    * marked as set in the copy; the strings are shared by reference.
    */
   public CreateRsp(CreateRsp other) {
      this.__isset_bitfield = other.__isset_bitfield;
      this.state = other.state;
      if (other.isSetRandom()) {
         this.random = other.random;
      }

      if (other.isSetStatMachId()) {
         this.statMachId = other.statMachId;
      }

   }

   public CreateRsp copy() {
      return new CreateRsp(this);
   }

   /**
    * Leaves the object in the same condition as the no-argument constructor: state 0 and unmarked,
    * both strings absent.
    */
   public void clear() {
      this.setStateIsSet(false);
      this.state = 0;
      this.random = null;
      this.statMachId = null;
   }

   public short getState() {
      return this.state;
   }

   /**
    * Also sets bit 0, so a later write or compare treats state as present even when the value is
    * 0; returns this for chaining.
    */
   public CreateRsp setState(short state) {
      this.state = state;
      this.setStateIsSet(true);
      return this;
   }

   public void unsetState() {
      this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 0);
   }

   public boolean isSetState() {
      return EncodingUtils.testBit(this.__isset_bitfield, 0);
   }

   public void setStateIsSet(boolean value) {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, value);
   }

   public String getRandom() {
      return this.random;
   }

   public CreateRsp setRandom(String random) {
      this.random = random;
      return this;
   }

   public void unsetRandom() {
      this.random = null;
   }

   public boolean isSetRandom() {
      return this.random != null;
   }

   /**
    * Passing true changes nothing, because a string counts as set only through a non-null value.
    */
   public void setRandomIsSet(boolean value) {
      if (!value) {
         this.random = null;
      }

   }

   public String getStatMachId() {
      return this.statMachId;
   }

   public CreateRsp setStatMachId(String statMachId) {
      this.statMachId = statMachId;
      return this;
   }

   public void unsetStatMachId() {
      this.statMachId = null;
   }

   public boolean isSetStatMachId() {
      return this.statMachId != null;
   }

   public void setStatMachIdIsSet(boolean value) {
      if (!value) {
         this.statMachId = null;
      }

   }

   /**
    * A null value unsets the field; otherwise the value is cast, so for STATE it must be a Short
    * (unboxed here) and for the others a String, or ClassCastException is thrown.
    */
   public void setFieldByField(CreateRsp._Fields field, Object value) {
      switch (field) {
         case STATE:
            if (value == null) {
               this.unsetState();
            } else {
               this.setState((Short)value);
            }
            break;
         case RANDOM:
            if (value == null) {
               this.unsetRandom();
            } else {
               this.setRandom((String)value);
            }
            break;
         case STAT_MACH_ID:
            if (value == null) {
               this.unsetStatMachId();
            } else {
               this.setStatMachId((String)value);
            }
      }

   }

   /**
    * State comes back boxed as a Short even when it was never set, in which case the result is 0.
    */
   public Object getFieldByField(CreateRsp._Fields field) {
      switch (field) {
         case STATE:
            return this.getState();
         case RANDOM:
            return this.getRandom();
         case STAT_MACH_ID:
            return this.getStatMachId();
         default:
            throw new IllegalStateException();
      }
   }

   /**
    * A null field throws IllegalArgumentException instead of answering false.
    */
   public boolean isSetByField(CreateRsp._Fields field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch (field) {
            case STATE:
               return this.isSetState();
            case RANDOM:
               return this.isSetRandom();
            case STAT_MACH_ID:
               return this.isSetStatMachId();
            default:
               throw new IllegalStateException();
         }
      }
   }

   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof CreateRsp ? this.equalsTo((CreateRsp)that) : false;
      }
   }

   /**
    * State is compared by value only and its presence bit is ignored, so an object with state
    * never set equals one with state set to 0; each string must be absent on both sides or present
    * and equal on both.
    */
   public boolean equalsTo(CreateRsp that) {
      if (that == null) {
         return false;
      } else {
         if (this.state != that.state) {
            return false;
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

         return true;
      }
   }

   /**
    * Returns the same value for every instance.
    */
   public int hashCode() {
      return 0;
   }

   /**
    * Orders by class name first, then by each field in id order: an unset field sorts before a set
    * one, and two set fields compare by value. Example: if this has state unset and other has
    * state 5 set, Boolean.FALSE.compareTo(TRUE) gives -1 and this sorts first whatever the strings
    * hold. Unlike equalsTo, this does take state presence into account.
    */
   public int compareToOther(CreateRsp other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         lastComparison = Boolean.valueOf(this.isSetState()).compareTo(other.isSetState());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetState()) {
               lastComparison = TBaseHelper.compareTo(this.state, other.state);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            // Reached only when both state bits match and, if set, both values are equal.
            lastComparison = Boolean.valueOf(this.isSetRandom()).compareTo(other.isSetRandom());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetRandom()) {
                  lastComparison = TBaseHelper.compareTo(this.random, other.random);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetStatMachId()).compareTo(other.isSetStatMachId());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  // With both strings present, TBaseHelper.compareTo orders them as
                  // String.compareTo does.
                  if (this.isSetStatMachId()) {
                     lastComparison = TBaseHelper.compareTo(this.statMachId, other.statMachId);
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

   public CreateRsp._Fields findByThriftId(int fieldId) {
      return CreateRsp._Fields.findByThriftId(fieldId);
   }

   /**
    * The scheme is looked up per call by the protocol's scheme class, so the same object can be
    * read from standard or tuple protocols.
    */
   public void read(TProtocol iprot) throws TException {
      SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
   }

   public void write(TProtocol oprot) throws TException {
      SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
   }

   /**
    * State is always printed, even when unset, while each string appears only when present; for
    * example state 3 with random "ab" prints create_rsp(state:3, random:ab).
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("create_rsp(");
      sb.append("state:");
      sb.append(this.state);
      if (this.isSetRandom()) {
         sb.append(", ");
         sb.append("random:");
         if (this.random == null) {
            sb.append("null");
         } else {
            sb.append(this.random);
         }
      }

      if (this.isSetStatMachId()) {
         sb.append(", ");
         sb.append("statMachId:");
         if (this.statMachId == null) {
            sb.append("null");
         } else {
            sb.append(this.statMachId);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   public void validate() throws TException {
   }

   static {
      // Both factories are registered during class initialisation, before any read or write can
      // run; the metadata below marks state REQUIRED and the strings OPTIONAL, matching the
      // required check in the standard reader and the presence mask in the tuple scheme.
      SCHEMES.put(StandardScheme.class, new CreateRsp.CreateRspStandardSchemeFactory());
      SCHEMES.put(TupleScheme.class, new CreateRsp.CreateRspTupleSchemeFactory());
      Map tmpMap = new EnumMap(CreateRsp._Fields.class);
      tmpMap.put(CreateRsp._Fields.STATE, new FieldMetaData("state", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.I16)));
      tmpMap.put(CreateRsp._Fields.RANDOM, new FieldMetaData("random", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(CreateRsp._Fields.STAT_MACH_ID, new FieldMetaData("statMachId", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the read-only metadata with Thrift's FieldMetaData under this class so it can be
      // looked up by class.
      FieldMetaData.addStructMetaDataMap(CreateRsp.class, metaDataMap);
   }

   public static enum _Fields implements TFieldIdEnum {
      STATE((short)1, "state"),
      RANDOM((short)2, "random"),
      STAT_MACH_ID((short)3, "statMachId");

      private static final Map<String, CreateRsp._Fields> byName = new HashMap<>();
      private final short thriftFieldId;
      private final String fieldName;

      /**
       * An unknown id returns null instead of throwing, so callers must check the result.
       */
      public static CreateRsp._Fields findByThriftId(int fieldId) {
         switch (fieldId) {
            case 1:
               return STATE;
            case 2:
               return RANDOM;
            case 3:
               return STAT_MACH_ID;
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
         // Fills byName from each constant's field name once, when the enum is initialised.
         for(CreateRsp._Fields field : EnumSet.allOf(CreateRsp._Fields.class)) {
            byName.put(field.getFieldName(), field);
         }

      }
   }

   static class CreateRspStandardScheme extends StandardScheme<CreateRsp> {
      private CreateRspStandardScheme() {
      }

      /**
       * Reads tagged fields until a STOP marker; a known id with an unexpected wire type and any
       * unknown id are skipped, so data with extra fields still parses. Fields are only
       * overwritten when they appear, so values already in a reused object stay if the input omits
       * them.
       */
      public void read(TProtocol iprot, CreateRsp struct) throws TException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
               iprot.readStructEnd();
               // The required check runs only after STOP, and it tests the bitfield, so a state
               // bit already set before this read also satisfies it.
               if (!struct.isSetState()) {
                  throw new TProtocolException("Required field 'state' was not found in serialized data! Struct: " + struct.toString());
               }

               struct.validate();
               return;
            }

            switch (schemeField.id) {
               case 1:
                  if (schemeField.type == TType.I16) {
                     // The field is assigned directly, so the bit must be set by hand on the next
                     // line for isSetState to report it.
                     struct.state = iprot.readI16();
                     struct.setStateIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               case 2:
                  if (schemeField.type == TType.STRING) {
                     struct.random = iprot.readString();
                     struct.setRandomIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               case 3:
                  if (schemeField.type == TType.STRING) {
                     struct.statMachId = iprot.readString();
                     struct.setStatMachIdIsSet(true);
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

      /**
       * State is always written, as 0 if it was never set, while each string is written only when
       * present; the closing STOP marker is what ends the reader's loop.
       */
      public void write(TProtocol oprot, CreateRsp struct) throws TException {
         struct.validate();
         oprot.writeStructBegin(CreateRsp.STRUCT_DESC);
         oprot.writeFieldBegin(CreateRsp.STATE_FIELD_DESC);
         oprot.writeI16(struct.state);
         oprot.writeFieldEnd();
         if (struct.random != null && struct.isSetRandom()) {
            oprot.writeFieldBegin(CreateRsp.RANDOM_FIELD_DESC);
            oprot.writeString(struct.random);
            oprot.writeFieldEnd();
         }

         if (struct.statMachId != null && struct.isSetStatMachId()) {
            oprot.writeFieldBegin(CreateRsp.STAT_MACH_ID_FIELD_DESC);
            oprot.writeString(struct.statMachId);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   static class CreateRspStandardSchemeFactory implements SchemeFactory {
      private CreateRspStandardSchemeFactory() {
      }

      /**
       * Each call returns a new scheme instance.
       */
      public CreateRsp.CreateRspStandardScheme getScheme() {
         return new CreateRsp.CreateRspStandardScheme();
      }
   }

   static class CreateRspTupleScheme extends TupleScheme<CreateRsp> {
      private CreateRspTupleScheme() {
      }

      /**
       * The tuple form carries no field ids, so its layout is fixed: state, then a two-bit mask
       * with bit 0 for random and bit 1 for statMachId, then the present strings in that same
       * order. Example: with only statMachId set, the mask has just bit 1 and exactly one string
       * follows.
       */
      public void write(TProtocol prot, CreateRsp struct) throws TException {
         TTupleProtocol oprot = (TTupleProtocol)prot;
         oprot.writeI16(struct.state);
         BitSet optionals = new BitSet();
         if (struct.isSetRandom()) {
            optionals.set(0);
         }

         if (struct.isSetStatMachId()) {
            optionals.set(1);
         }

         oprot.writeBitSet(optionals, 2);
         if (struct.isSetRandom()) {
            oprot.writeString(struct.random);
         }

         if (struct.isSetStatMachId()) {
            oprot.writeString(struct.statMachId);
         }

      }

      /**
       * Must read in exactly the order write used; state is marked set unconditionally because the
       * tuple form always carries it, so no required-field check is made here.
       */
      public void read(TProtocol prot, CreateRsp struct) throws TException {
         TTupleProtocol iprot = (TTupleProtocol)prot;
         struct.state = iprot.readI16();
         struct.setStateIsSet(true);
         // The width of 2 has to match the width passed to writeBitSet, or the strings after it
         // would be read at the wrong positions.
         BitSet incoming = iprot.readBitSet(2);
         if (incoming.get(0)) {
            struct.random = iprot.readString();
            struct.setRandomIsSet(true);
         }

         if (incoming.get(1)) {
            struct.statMachId = iprot.readString();
            struct.setStatMachIdIsSet(true);
         }

      }
   }

   static class CreateRspTupleSchemeFactory implements SchemeFactory {
      private CreateRspTupleSchemeFactory() {
      }

      /**
       * Like the standard factory, each call returns a new tuple scheme instance.
       */
      public CreateRsp.CreateRspTupleScheme getScheme() {
         return new CreateRsp.CreateRspTupleScheme();
      }
   }
}
