/*
 * Holds two proto3 boolean switches, crash tracking as field 1 and ANR tracking as field 2, in an
 * immutable protobuf message with a mutable nested Builder. Values come in either through Builder
 * setters and buildPartial, which copies both flags into a new instance, or through the static
 * parse methods, which all reach the private streaming constructor by way of PARSER. A flag that
 * is false is never written and never copied during a merge, so false cannot be told apart from
 * absent. The serialized size and the hash code are cached on the instance after their first
 * computation, which relies on a built message never changing.
 */
package io.bidmachine.protobuf;

import com.explorestack.protobuf.A2;
import com.explorestack.protobuf.AbstractMessage;
import com.explorestack.protobuf.ByteString;
import com.explorestack.protobuf.Descriptors;
import com.explorestack.protobuf.InvalidProtocolBufferException;
import com.explorestack.protobuf.K1;
import com.explorestack.protobuf.L1;
import com.explorestack.protobuf.M1;
import com.explorestack.protobuf.Message;
import com.explorestack.protobuf.MessageLite;
import com.explorestack.protobuf.c;
import com.explorestack.protobuf.d1;
import com.explorestack.protobuf.k;
import com.explorestack.protobuf.t1;
import com.explorestack.protobuf.u1;
import com.explorestack.protobuf.y2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

import unnamed.GN;
import unnamed.OO1;
import unnamed.xN0;

public final class SdkCrashSignalConfig extends L1 implements
                                                                SdkCrashSignalConfigOrBuilder {
  /**
   * Shared instance with both flags false; toBuilder and mergeFrom compare against it by identity
   * to skip needless work.
   */
  private static final SdkCrashSignalConfig DEFAULT_INSTANCE;
  /**
   * Field numbers used when writing; the parser matches them as wire tags 16 and 8, which are the
   * field number shifted left by three with varint wire type 0.
   */
  public static final int ANR_TRACKING_ENABLED_FIELD_NUMBER = 2;
  public static final int CRASH_TRACKING_ENABLED_FIELD_NUMBER = 1;
  private static final OO1 PARSER;
  private static final long serialVersionUID = 0L;
  private boolean anrTrackingEnabled_;
  private boolean crashTrackingEnabled_;
  /**
   * Caches the isInitialized result: -1 means not yet checked and 1 means initialized. Both
   * constructors set it to -1.
   */
  private byte memoizedIsInitialized;

  /**
   * Mutable counterpart of the message; it holds its own copies of the two flags until
   * buildPartial transfers them.
   */
  public static final class Builder extends t1 implements SdkCrashSignalConfigOrBuilder {
    private boolean anrTrackingEnabled_;
    private boolean crashTrackingEnabled_;

    public static final Descriptors.Descriptor getDescriptor() {
      return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
    }

    private void maybeForceBuilderInitialization() {
      boolean alwaysUseFieldBuilders = SdkCrashSignalConfig.alwaysUseFieldBuilders;
    }

    public Builder clearAnrTrackingEnabled() {
      this.anrTrackingEnabled_ = false;
      onChanged();
      return this;
    }

    public Builder clearCrashTrackingEnabled() {
      this.crashTrackingEnabled_ = false;
      onChanged();
      return this;
    }

    public boolean getAnrTrackingEnabled() {
      return this.anrTrackingEnabled_;
    }

    public boolean getCrashTrackingEnabled() {
      return this.crashTrackingEnabled_;
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
    }

    @Override
    public K1 internalGetFieldAccessorTable() {
      return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_fieldAccessorTable.ensureFieldAccessorsInitialized(SdkCrashSignalConfig.class, Builder.class);
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    public Builder setAnrTrackingEnabled(boolean anrTrackingEnabled) {
      this.anrTrackingEnabled_ = anrTrackingEnabled;
      onChanged();
      return this;
    }

    public Builder setCrashTrackingEnabled(boolean crashTrackingEnabled) {
      this.crashTrackingEnabled_ = crashTrackingEnabled;
      onChanged();
      return this;
    }

    private Builder(u1 builderParent) {
      super(builderParent);
      maybeForceBuilderInitialization();
    }

    @Override
    public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object value) {
      return (Builder) super.addRepeatedField(fieldDescriptor, value);
    }

    @Override
    public SdkCrashSignalConfig build() {
      SdkCrashSignalConfig result = buildPartial();
      if (result.isInitialized()) {
        return result;
      }
      throw AbstractMessage.Builder.newUninitializedMessageException(result);
    }

    @Override
    public SdkCrashSignalConfig buildPartial() {
      SdkCrashSignalConfig sdkCrashSignalConfig = new SdkCrashSignalConfig(this);
      sdkCrashSignalConfig.crashTrackingEnabled_ = this.crashTrackingEnabled_;
      sdkCrashSignalConfig.anrTrackingEnabled_ = this.anrTrackingEnabled_;
      onBuilt();
      return sdkCrashSignalConfig;
    }

    @Override
    public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
      return (Builder) super.clearField(fieldDescriptor);
    }

    @Override
    public SdkCrashSignalConfig getDefaultInstanceForType() {
      return SdkCrashSignalConfig.getDefaultInstance();
    }

    @Override
    public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object value) {
      return (Builder) super.setField(fieldDescriptor, value);
    }

    @Override
    public MessageLite getDefaultInstanceForType_2() {
      return getDefaultInstanceForType();
    }

    @Override
    public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int index, Object value) {
      return (Builder) super.setRepeatedField(fieldDescriptor, index, value);
    }

    @Override
    public final Builder setUnknownFields(A2 unknownFieldSet) {
      return (Builder) super.setUnknownFields(unknownFieldSet);
    }

    @Override
    public Builder clear() {
      super.clear();
      this.crashTrackingEnabled_ = false;
      this.anrTrackingEnabled_ = false;
      return this;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }

    @Override
    public Builder mergeFrom(Message message) {
      if (message instanceof SdkCrashSignalConfig) {
        return mergeFrom((SdkCrashSignalConfig) message);
      }
      super.mergeFrom(message);
      return this;
    }

    /**
     * Follows proto3 merge rules: only true flags overwrite, so a false flag in the source never
     * clears a true flag already set here. Example: if the builder holds crash=true and the source
     * holds crash=false, anr=true, the result is crash=true, anr=true. Unknown fields from the
     * source are appended.
     */
    public Builder mergeFrom(SdkCrashSignalConfig sdkCrashSignalConfig) {
      // Returning early for the shared default instance avoids work, because merging it would
      // change nothing.
      if (sdkCrashSignalConfig == SdkCrashSignalConfig.getDefaultInstance()) {
        return this;
      }
      if (sdkCrashSignalConfig.getCrashTrackingEnabled()) {
        setCrashTrackingEnabled(sdkCrashSignalConfig.getCrashTrackingEnabled());
      }
      if (sdkCrashSignalConfig.getAnrTrackingEnabled()) {
        setAnrTrackingEnabled(sdkCrashSignalConfig.getAnrTrackingEnabled());
      }
      mergeUnknownFields(sdkCrashSignalConfig.unknownFields);
      onChanged();
      return this;
    }

    private Builder() {
      super(null);
      maybeForceBuilderInitialization();
    }

    @Override
    public Builder mergeFrom(k codedInput, d1 extensionRegistryLite) throws IOException {
        SdkCrashSignalConfig sdkCrashSignalConfig = null;
      try {
          try {
              sdkCrashSignalConfig = (SdkCrashSignalConfig) SdkCrashSignalConfig.PARSER.parsePartialFrom(codedInput, extensionRegistryLite);
              return this;
          } catch (InvalidProtocolBufferException e) {
              sdkCrashSignalConfig = (SdkCrashSignalConfig) e.getUnfinishedMessage();
              throw e.unwrapIOException();
          }
      } finally {
        if (sdkCrashSignalConfig != null) {
            mergeFrom(sdkCrashSignalConfig);
        }
      }
    }

    @Override
    public final Builder mergeUnknownFields(A2 unknownFieldSet) {
      return (Builder) super.mergeUnknownFields(unknownFieldSet);
    }

    @Override
    public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
      return (Builder) super.clearOneof(oneofDescriptor);
    }
  }

  /**
   * Reads tags until end of input (tag 0) or until parseUnknownField returns false. A repeated tag
   * simply overwrites the earlier value, so the last occurrence wins. A null registry fails with
   * NullPointerException before any bytes are read.
   */
  private SdkCrashSignalConfig(k codedInput, d1 extensionRegistryLite) throws InvalidProtocolBufferException {
    this();
    Objects.requireNonNull(extensionRegistryLite);
    // Collects tags this message does not define, so they survive a parse-then-serialize round
    // trip through writeTo.
    y2 newBuilder = A2.newBuilder();
    boolean done = false;
    while (!done) {
      try {
        try {
          int readTag = codedInput.readTag();
          if (readTag == 0) {
            done = true;
          } else if (readTag == 8) {
            this.crashTrackingEnabled_ = codedInput.readBool();
          } else if (readTag == 16) {
            this.anrTrackingEnabled_ = codedInput.readBool();
          } else if (!parseUnknownField(codedInput, newBuilder, extensionRegistryLite, readTag)) {
            done = true;
          }
        } catch (InvalidProtocolBufferException e) {
          // Attaching this partly filled message lets callers such as Builder.mergeFrom recover
          // the fields read so far.
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        }
      } catch (Throwable th) {
        // Unknown fields are attached even when parsing throws, so the unfinished message carries
        // everything that was read.
        this.unknownFields = newBuilder.build();
        makeExtensionsImmutable();
        throw th;
      }
    }
    this.unknownFields = newBuilder.build();
    makeExtensionsImmutable();
  }

  public static SdkCrashSignalConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
  }

  public static Builder newBuilder() {
    // Produces an empty builder, because toBuilder special-cases the default instance.
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Reads a length-prefixed message, so several messages can be read one after another from the
   * same stream.
   */
  public static SdkCrashSignalConfig parseDelimitedFrom(InputStream inputStream) throws IOException {
      return (SdkCrashSignalConfig) L1.parseDelimitedWithIOException(PARSER, inputStream);
  }

  public static SdkCrashSignalConfig parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(byteBuffer);
  }

  public static OO1 parser() {
    return PARSER;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SdkCrashSignalConfig)) {
      return super.equals(obj);
    }
    SdkCrashSignalConfig sdkCrashSignalConfig = (SdkCrashSignalConfig) obj;
    return getCrashTrackingEnabled() == sdkCrashSignalConfig.getCrashTrackingEnabled() && getAnrTrackingEnabled() == sdkCrashSignalConfig.getAnrTrackingEnabled() && this.unknownFields.equals(sdkCrashSignalConfig.unknownFields);
  }

  @Override
  public boolean getAnrTrackingEnabled() {
    return this.anrTrackingEnabled_;
  }

  @Override
  public boolean getCrashTrackingEnabled() {
    return this.crashTrackingEnabled_;
  }

  @Override
  public OO1 getParserForType() {
    return PARSER;
  }

  @Override
  public int getSerializedSize() {
    int cached = this.memoizedSize;
    if (cached != -1) {
      return cached;
    }
    boolean crashTrackingEnabled = this.crashTrackingEnabled_;
    int size = crashTrackingEnabled ? GN.computeBoolSize(1, crashTrackingEnabled) : 0;
    boolean anrTrackingEnabled = this.anrTrackingEnabled_;
    if (anrTrackingEnabled) {
      size += GN.computeBoolSize(2, anrTrackingEnabled);
    }
    int serializedSize = size + this.unknownFields.getSerializedSize();
    this.memoizedSize = serializedSize;
    return serializedSize;
  }

  @Override
  public final A2 getUnknownFields() {
    return this.unknownFields;
  }

  @Override
  public int hashCode() {
    int cached = this.memoizedHashCode;
    if (cached != 0) {
      return cached;
    }
    int hash = ((getDescriptor().hashCode() + 779) * 37) + 1;
    int crashHash = (M1.hashBoolean(getCrashTrackingEnabled()) + (hash * 53)) * 37;
    int anrHash = M1.hashBoolean(getAnrTrackingEnabled());
    int result = this.unknownFields.hashCode() + ((anrHash + ((crashHash + 2) * 53)) * 29);
    this.memoizedHashCode = result;
    return result;
  }

  @Override
  public Builder newBuilderForType(u1 builderParent) {
    return new Builder(builderParent);
  }

  @Override
  public K1 internalGetFieldAccessorTable() {
    return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_fieldAccessorTable.ensureFieldAccessorsInitialized(SdkCrashSignalConfig.class, Builder.class);
  }

  @Override
  public final boolean isInitialized() {
    byte cached = this.memoizedIsInitialized;
    if (cached == 1) {
      return true;
    }
    if (cached == 0) {
      return false;
    }
    this.memoizedIsInitialized = (byte) 1;
    return true;
  }

  @Override
  public Object newInstance(xN0 unusedPrivateParameter) {
    return new SdkCrashSignalConfig();
  }

  @Override
  public void writeTo(GN codedOutput) throws IOException {
    boolean crashTrackingEnabled = this.crashTrackingEnabled_;
    if (crashTrackingEnabled) {
      codedOutput.writeBool(1, crashTrackingEnabled);
    }
    boolean anrTrackingEnabled = this.anrTrackingEnabled_;
    if (anrTrackingEnabled) {
      codedOutput.writeBool(2, anrTrackingEnabled);
    }
    this.unknownFields.writeTo(codedOutput);
  }

  static {
    DEFAULT_INSTANCE = new SdkCrashSignalConfig();
    // Every static parseFrom and parseDelimitedFrom overload goes through this parser, which
    // builds the message with the streaming constructor.
    PARSER = new c() {
      @Override
      public SdkCrashSignalConfig parsePartialFrom(k codedInput, d1 extensionRegistryLite) throws InvalidProtocolBufferException {
        return new SdkCrashSignalConfig(codedInput, extensionRegistryLite);
      }
    };
  }

  @Override
  public Builder newBuilderForType() {
    return newBuilder();
  }

  @Override
  public Builder toBuilder() {
    // The default instance gets a fresh builder with no merge; any other instance is copied in
    // through the typed mergeFrom, which carries over only true flags and unknown fields.
    return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
  }

  public static Builder newBuilder(SdkCrashSignalConfig sdkCrashSignalConfig) {
    // Starts from an empty builder and merges the given message, so the result holds that
    // message's true flags and its unknown fields.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(sdkCrashSignalConfig);
  }

  @Override
  public SdkCrashSignalConfig getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public MessageLite getDefaultInstanceForType_2() {
    return getDefaultInstanceForType();
  }

  public static SdkCrashSignalConfig parseDelimitedFrom(InputStream inputStream, d1 extensionRegistryLite) throws IOException {
    return (SdkCrashSignalConfig) L1.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
  }

  public static SdkCrashSignalConfig parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(byteString);
  }

  public static SdkCrashSignalConfig parseFrom(InputStream inputStream) throws IOException {
    return (SdkCrashSignalConfig) L1.parseWithIOException(PARSER, inputStream);
  }

  /**
   * Used by buildPartial; the caller fills in the flags after this constructor returns.
   */
  private SdkCrashSignalConfig(t1 generatedBuilder) {
    super(generatedBuilder);
    this.memoizedIsInitialized = -1;
  }

  public static SdkCrashSignalConfig parseFrom(k codedInput) throws IOException {
    return (SdkCrashSignalConfig) L1.parseWithIOException(PARSER, codedInput);
  }

  public static SdkCrashSignalConfig parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(data);
  }

  /**
   * Used for the default instance and for the parsing constructor. The flags keep their Java
   * default of false.
   */
  private SdkCrashSignalConfig() {
    this.memoizedIsInitialized = -1;
  }

  public static SdkCrashSignalConfig parseFrom(ByteBuffer byteBuffer, d1 extensionRegistryLite) throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(byteBuffer, extensionRegistryLite);
  }

  public static SdkCrashSignalConfig parseFrom(ByteString byteString, d1 extensionRegistryLite) throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(byteString, extensionRegistryLite);
  }

  public static SdkCrashSignalConfig parseFrom(byte[] data, d1 extensionRegistryLite) throws InvalidProtocolBufferException {
    return (SdkCrashSignalConfig) PARSER.parseFrom(data, extensionRegistryLite);
  }

  public static SdkCrashSignalConfig parseFrom(InputStream inputStream, d1 extensionRegistryLite) throws IOException {
      return (SdkCrashSignalConfig) L1.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
  }

  public static SdkCrashSignalConfig parseFrom(k codedInput, d1 extensionRegistryLite) throws IOException {
    return (SdkCrashSignalConfig) L1.parseWithIOException(PARSER, codedInput, extensionRegistryLite);
  }
}
