/*
 * Holds a decrypt reply as three Thrift fields and converts it to and from Thrift protocols: a
 * required 16-bit state, and two optional strings, internRandom and result. read and write look up
 * a scheme factory in the static SCHEMES map by the protocol's scheme class. The standard scheme
 * writes tagged fields and skips unknown ones; the tuple scheme writes state, then a two-bit
 * presence mask, then the present strings, with no tags. Presence of state is a bit in
 * __isset_bitfield, while a string counts as present only when it is non-null, and equality,
 * ordering, copying and toString all follow these presence rules. The static block also registers
 * per-field metadata, keyed by the _Fields enum, for the generic TBase accessors.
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
 * Thrift struct "decrypt_rsp": a negative state is a refusal; result carries the card's decoded text.
 */
public class DecryptResponse implements Serializable, Cloneable, Comparable, org.apache.thrift.TBase {
   /**
    * The struct and field descriptors give the names, type codes and ids 1 to 3 that the standard
    * scheme writes; these ids must agree with the cases in its read switch and in
    * _Fields.findByThriftId.
    */
   private static final TStruct STRUCT_DESC = new TStruct("decrypt_rsp");
   private static final TField STATE_FIELD_DESC = new TField("state", TType.I16, (short)1);
   private static final TField INTERN_RANDOM_FIELD_DESC = new TField("internRandom", TType.STRING, (short)2);
   private static final TField RESULT_FIELD_DESC = new TField("result", TType.STRING, (short)3);
   /**
    * Filled in the static block with one factory per scheme class; read and write throw
    * NullPointerException for a protocol whose scheme class has no entry here.
    */
   private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap();
   /**
    * Bit 0 records whether state was assigned; the strings use null as "unset".
    */
   private byte __isset_bitfield = 0;
   private DecryptResponse._Fields[] optionals = {DecryptResponse._Fields.INTERN_RANDOM, DecryptResponse._Fields.RESULT};
   /**
    * A short has no null form, so 0 is both the default and a real value; only isSetState tells an
    * assigned 0 from an unassigned one.
    */
   public short state;
   public String internRandom;
   public String result;
   /**
    * Unmodifiable EnumMap built in the static block, with state REQUIRED and both strings
    * OPTIONAL.
    */
   public static final Map<DecryptResponse._Fields, FieldMetaData> metaDataMap;

   /**
    * The cast means any argument that is not a DecryptResponse throws ClassCastException before
    * comparing.
    */
   public int compareTo(Object other) {
      return this.compareToOther((DecryptResponse)other);
   }

   /**
    * The copy constructor does the work; strings are shared by reference, which is enough because
    * String values are immutable.
    */
   public TBase deepCopy() {
      return this.copy();
   }

   /**
    * Returns null for any id other than 1, 2 or 3.
    */
   public TFieldIdEnum fieldForId(int fieldId) {
      return this.findByThriftId(fieldId);
   }

   public Object getFieldValue(TFieldIdEnum field) {
      return this.getFieldByField((DecryptResponse._Fields)field);
   }

   public boolean isSet(TFieldIdEnum field) {
      return this.isSetByField((DecryptResponse._Fields)field);
   }

   public void setFieldValue(TFieldIdEnum field, Object value) {
      this.setFieldByField((DecryptResponse._Fields)field, value);
   }

   public DecryptResponse() {
   }

   /**
    * The isset byte is copied along with state, so an unset state stays unset in the copy; strings
    * are copied only when non-null, and otherwise remain null in the new object.
    */
   public DecryptResponse(DecryptResponse other) {
      this.__isset_bitfield = other.__isset_bitfield;
      this.state = other.state;
      if (other.isSetInternRandom()) {
         this.internRandom = other.internRandom;
      }

      if (other.isSetResult()) {
         this.result = other.result;
      }

   }

   public DecryptResponse copy() {
      return new DecryptResponse(this);
   }

   /**
    * Returns the object to its freshly constructed condition: state 0 with its bit cleared, both
    * strings null.
    */
   public void clear() {
      this.setStateIsSet(false);
      this.state = 0;
      this.internRandom = null;
      this.result = null;
   }

   public short getState() {
      return this.state;
   }

   /**
    * Also marks state as present, and returns this so that setter calls can be chained.
    */
   public DecryptResponse setState(short state) {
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

   /**
    * Passing false clears bit 0 but leaves the stored number as it was.
    */
   public void setStateIsSet(boolean value) {
      this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, value);
   }

   public String getInternRandom() {
      return this.internRandom;
   }

   /**
    * Passing null has the same effect as unsetInternRandom, since presence is just a non-null
    * value.
    */
   public DecryptResponse setInternRandom(String internRandom) {
      this.internRandom = internRandom;
      return this;
   }

   public void unsetInternRandom() {
      this.internRandom = null;
   }

   public boolean isSetInternRandom() {
      return this.internRandom != null;
   }

   /**
    * true has no effect: a string counts as set only once a non-null value is stored, which is why
    * both readers assign the string before calling this.
    */
   public void setInternRandomIsSet(boolean value) {
      if (!value) {
         this.internRandom = null;
      }

   }

   public String getResult() {
      return this.result;
   }

   /**
    * As with internRandom, a null argument leaves result unset.
    */
   public DecryptResponse setResult(String result) {
      this.result = result;
      return this;
   }

   public void unsetResult() {
      this.result = null;
   }

   public boolean isSetResult() {
      return this.result != null;
   }

   public void setResultIsSet(boolean value) {
      if (!value) {
         this.result = null;
      }

   }

   /**
    * A null value unsets the field. Otherwise the value must be a Short for STATE or a String for
    * the other two, or the cast throws ClassCastException; a null field throws
    * NullPointerException at the switch.
    */
   public void setFieldByField(DecryptResponse._Fields field, Object value) {
      switch (field) {
         case STATE:
            if (value == null) {
               this.unsetState();
            } else {
               this.setState((Short)value);
            }
            break;
         case INTERN_RANDOM:
            if (value == null) {
               this.unsetInternRandom();
            } else {
               this.setInternRandom((String)value);
            }
            break;
         case RESULT:
            if (value == null) {
               this.unsetResult();
            } else {
               this.setResult((String)value);
            }
      }

   }

   /**
    * state comes back boxed as a Short even when unset, so a returned 0 does not show that it was
    * assigned.
    */
   public Object getFieldByField(DecryptResponse._Fields field) {
      switch (field) {
         case STATE:
            return this.getState();
         case INTERN_RANDOM:
            return this.getInternRandom();
         case RESULT:
            return this.getResult();
         default:
            throw new IllegalStateException();
      }
   }

   /**
    * Rejects a null field with IllegalArgumentException before the switch can run.
    */
   public boolean isSetByField(DecryptResponse._Fields field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch (field) {
            case STATE:
               return this.isSetState();
            case INTERN_RANDOM:
               return this.isSetInternRandom();
            case RESULT:
               return this.isSetResult();
            default:
               throw new IllegalStateException();
         }
      }
   }

   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof DecryptResponse ? this.equalsTo((DecryptResponse)that) : false;
      }
   }

   /**
    * The two state values are compared without their isset bits, so an unset 0 equals a set 0.
    * Each string must be present on both sides or absent on both; when present, the texts must
    * match exactly.
    */
   public boolean equalsTo(DecryptResponse that) {
      if (that == null) {
         return false;
      } else {
         if (this.state != that.state) {
            return false;
         }

         boolean this_present_internRandom = this.isSetInternRandom();
         boolean that_present_internRandom = that.isSetInternRandom();
         if (this_present_internRandom || that_present_internRandom) {
            if (!this_present_internRandom || !that_present_internRandom) {
               return false;
            }

            if (!this.internRandom.equals(that.internRandom)) {
               return false;
            }
         }

         boolean this_present_result = this.isSetResult();
         boolean that_present_result = that.isSetResult();
         if (this_present_result || that_present_result) {
            if (!this_present_result || !that_present_result) {
               return false;
            }

            if (!this.result.equals(that.result)) {
               return false;
            }
         }

         return true;
      }
   }

   public int hashCode() {
      return 0;
   }

   /**
    * Compares field by field in id order and stops at the first difference; objects of different
    * classes order by class name, and a null other throws NullPointerException. For each field,
    * presence is compared first, and Boolean ordering puts unset before set. If this has
    * internRandom and other does not, the result is positive before any text is compared.
    */
   public int compareToOther(DecryptResponse other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      }
      int lastComparison = 0;
      lastComparison = Boolean.valueOf(this.isSetState()).compareTo(other.isSetState());
      if (lastComparison != 0) {
         return lastComparison;
      }
      // Values are compared only when both sides are set, because the presence comparison above
      // has already returned on any mismatch.
      if (this.isSetState()) {
         lastComparison = TBaseHelper.compareTo(this.state, other.state);
         if (lastComparison != 0) {
            return lastComparison;
         }
      }

      lastComparison = Boolean.valueOf(this.isSetInternRandom()).compareTo(other.isSetInternRandom());
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.isSetInternRandom()) {
         lastComparison = TBaseHelper.compareTo(this.internRandom, other.internRandom);
         if (lastComparison != 0) {
            return lastComparison;
         }
      }

      lastComparison = Boolean.valueOf(this.isSetResult()).compareTo(other.isSetResult());
      if (lastComparison != 0) {
         return lastComparison;
      }
      if (this.isSetResult()) {
         lastComparison = TBaseHelper.compareTo(this.result, other.result);
         if (lastComparison != 0) {
            return lastComparison;
         }
      }

      return 0;
   }

   public DecryptResponse._Fields findByThriftId(int fieldId) {
      return DecryptResponse._Fields.findByThriftId(fieldId);
   }

   /**
    * A fresh scheme comes from the factory on every call. TTupleProtocol reports TupleScheme and
    * so gets the tuple format; other protocols report StandardScheme.
    */
   public void read(TProtocol iprot) throws TException {
      SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
   }

   public void write(TProtocol oprot) throws TException {
      SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
   }

   /**
    * state is always printed, even when unset, while each string appears only when non-null. With
    * both strings absent the text is just decrypt_rsp(state:0).
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("decrypt_rsp(");
      sb.append("state:");
      sb.append(this.state);
      if (this.isSetInternRandom()) {
         sb.append(", ");
         sb.append("internRandom:");
         if (this.internRandom == null) {
            sb.append("null");
         } else {
            sb.append(this.internRandom);
         }
      }

      if (this.isSetResult()) {
         sb.append(", ");
         sb.append("result:");
         if (this.result == null) {
            sb.append("null");
         } else {
            sb.append(this.result);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   public void validate() throws TException {
   }

   static {
      // Both scheme factories are registered before read or write can need them. The metadata map
      // is then made read-only and recorded against this class in FieldMetaData's shared registry.
      SCHEMES.put(StandardScheme.class, new DecryptResponse.DecryptResponseStandardSchemeFactory());
      SCHEMES.put(TupleScheme.class, new DecryptResponse.DecryptResponseTupleSchemeFactory());
      Map tmpMap = new EnumMap(DecryptResponse._Fields.class);
      tmpMap.put(DecryptResponse._Fields.STATE, new FieldMetaData("state", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.I16)));
      tmpMap.put(DecryptResponse._Fields.INTERN_RANDOM, new FieldMetaData("internRandom", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      tmpMap.put(DecryptResponse._Fields.RESULT, new FieldMetaData("result", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(DecryptResponse.class, metaDataMap);
   }

   /**
    * Maps the Thrift ids 1, 2 and 3 to the three fields, for the generic getFieldValue,
    * setFieldValue and isSet calls.
    */
   public static enum _Fields implements TFieldIdEnum {
      STATE((short)1, "state"),
      INTERN_RANDOM((short)2, "internRandom"),
      RESULT((short)3, "result");

      /**
       * Filled once by the static block below, from each constant's field name.
       */
      private static final Map<String, DecryptResponse._Fields> byName = new HashMap<>();
      private final short thriftFieldId;
      private final String fieldName;

      /**
       * Unknown ids yield null rather than an exception, so callers must check the result.
       */
      public static DecryptResponse._Fields findByThriftId(int fieldId) {
         switch (fieldId) {
            case 1:
               return STATE;
            case 2:
               return INTERN_RANDOM;
            case 3:
               return RESULT;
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
         for(DecryptResponse._Fields field : EnumSet.allOf(DecryptResponse._Fields.class)) {
            byName.put(field.getFieldName(), field);
         }

      }
   }

   static class DecryptResponseStandardScheme extends StandardScheme<DecryptResponse> {
      private DecryptResponseStandardScheme() {
      }

      /**
       * Reads fields in any order until the STOP marker. The struct is not cleared first, so a
       * field missing from the input keeps whatever value the object already held, and a field
       * sent twice keeps the later value.
       */
      public void read(TProtocol iprot, DecryptResponse struct) throws TException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            // The required state can only be checked once STOP arrives, because fields may come in
            // any order; a missing state throws TProtocolException quoting the partly filled
            // struct.
            if (schemeField.type == TType.STOP) {
               iprot.readStructEnd();
               if (!struct.isSetState()) {
                  throw new TProtocolException("Required field 'state' was not found in serialized data! Struct: " + struct.toString());
               }

               struct.validate();
               return;
            }

            switch (schemeField.id) {
               case 1:
                  // A known id carrying an unexpected type is skipped like an unknown id rather
                  // than failing the read.
                  if (schemeField.type == TType.I16) {
                     struct.state = iprot.readI16();
                     struct.setStateIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               case 2:
                  if (schemeField.type == TType.STRING) {
                     struct.internRandom = iprot.readString();
                     struct.setInternRandomIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               case 3:
                  if (schemeField.type == TType.STRING) {
                     struct.result = iprot.readString();
                     struct.setResultIsSet(true);
                  } else {
                     TProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               // Skipping unknown ids lets data that carries extra fields still be read.
               default:
                  TProtocolUtil.skip(iprot, schemeField.type);
            }

            iprot.readFieldEnd();
         }
      }

      /**
       * state is always written, so an object whose state was never set sends 0. Each string is
       * written only when non-null, which means an empty string is still sent.
       */
      public void write(TProtocol oprot, DecryptResponse struct) throws TException {
         struct.validate();
         oprot.writeStructBegin(DecryptResponse.STRUCT_DESC);
         oprot.writeFieldBegin(DecryptResponse.STATE_FIELD_DESC);
         oprot.writeI16(struct.state);
         oprot.writeFieldEnd();
         if (struct.internRandom != null && struct.isSetInternRandom()) {
            oprot.writeFieldBegin(DecryptResponse.INTERN_RANDOM_FIELD_DESC);
            oprot.writeString(struct.internRandom);
            oprot.writeFieldEnd();
         }

         if (struct.result != null && struct.isSetResult()) {
            oprot.writeFieldBegin(DecryptResponse.RESULT_FIELD_DESC);
            oprot.writeString(struct.result);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   static class DecryptResponseStandardSchemeFactory implements SchemeFactory {
      private DecryptResponseStandardSchemeFactory() {
      }

      /**
       * A new scheme object is made for every call.
       */
      public DecryptResponse.DecryptResponseStandardScheme getScheme() {
         return new DecryptResponse.DecryptResponseStandardScheme();
      }
   }

   static class DecryptResponseTupleScheme extends TupleScheme<DecryptResponse> {
      private DecryptResponseTupleScheme() {
      }

      /**
       * Order is the format: the required fields, a bit mask of the optional strings present, then
       * those strings.
       */
      public void write(TProtocol prot, DecryptResponse struct) throws TException {
         // The cast throws ClassCastException if the protocol is not a TTupleProtocol. For
         // example, when only result is present, the mask has just bit 1 set, so the reader takes
         // one string and stores it in result.
         TTupleProtocol oprot = (TTupleProtocol)prot;
         oprot.writeI16(struct.state);
         BitSet optionals = new BitSet();
         if (struct.isSetInternRandom()) {
            optionals.set(0);
         }

         if (struct.isSetResult()) {
            optionals.set(1);
         }

         // Exactly two bits are written, matching readBitSet(2) on the reading side.
         oprot.writeBitSet(optionals, 2);
         if (struct.isSetInternRandom()) {
            oprot.writeString(struct.internRandom);
         }

         if (struct.isSetResult()) {
            oprot.writeString(struct.result);
         }

      }

      /**
       * Field ids and types are not on the wire, so this must read in exactly the order write
       * used: state, the two-bit mask, then internRandom before result. state is always marked set
       * because this format always carries it.
       */
      public void read(TProtocol prot, DecryptResponse struct) throws TException {
         TTupleProtocol iprot = (TTupleProtocol)prot;
         struct.state = iprot.readI16();
         struct.setStateIsSet(true);
         BitSet incoming = iprot.readBitSet(2);
         // Strings whose bit is clear are left as they already were in the object, not reset to
         // null.
         if (incoming.get(0)) {
            struct.internRandom = iprot.readString();
            struct.setInternRandomIsSet(true);
         }

         if (incoming.get(1)) {
            struct.result = iprot.readString();
            struct.setResultIsSet(true);
         }

      }
   }

   static class DecryptResponseTupleSchemeFactory implements SchemeFactory {
      private DecryptResponseTupleSchemeFactory() {
      }

      /**
       * Each call hands back a new tuple scheme for the caller's read or write.
       */
      public DecryptResponse.DecryptResponseTupleScheme getScheme() {
         return new DecryptResponse.DecryptResponseTupleScheme();
      }
   }
}
