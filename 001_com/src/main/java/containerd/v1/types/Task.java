package containerd.v1.types;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.Any;
import com.google.protobuf.AnyOrBuilder;
import com.google.protobuf.AnyProto;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumDescriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.GeneratedMessageV3.FieldAccessorTable;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.TimestampProto;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Holds the file descriptor and the message and enum types for this proto file. All of its state
 * is static and fixed once the static initializer at the bottom has run.
 */
public final class Task {
  private Task() {
  }

  /**
   * A read-only view shared by Process and its Builder, so code that only reads fields can take
   * either without building a message first.
   */
  public interface ProcessOrBuilder extends
                                    // @@protoc_insertion_point(interface_extends:containerd.v1.types.Process)
                                    MessageOrBuilder {

    /**
     * <pre>
     * container_id identifies the container that the process is running inside
     * </pre>
     *
     * <code>string container_id = 1;</code>
     *
     * @return The containerId.
     */
    String getContainerId();

    /**
     * <pre>
     * container_id identifies the container that the process is running inside
     * </pre>
     *
     * <code>string container_id = 1;</code>
     *
     * @return The bytes for containerId.
     */
    ByteString getContainerIdBytes();

    /**
     * <pre>
     * id identifies this individual process
     * </pre>
     *
     * <code>string id = 2;</code>
     *
     * @return The id.
     */
    String getId();

    /**
     * <pre>
     * id identifies this individual process
     * </pre>
     *
     * <code>string id = 2;</code>
     *
     * @return The bytes for id.
     */
    ByteString getIdBytes();

    /**
     * <pre>
     * pid is the system specific process id
     * </pre>
     *
     * <code>uint32 pid = 3;</code>
     *
     * @return The pid.
     */
    int getPid();

    /**
     * <pre>
     * status is the current status.
     * </pre>
     *
     * <code>.containerd.v1.types.Status status = 4;</code>
     *
     * @return The enum numeric value on the wire for status.
     */
    int getStatusValue();

    /**
     * <pre>
     * status is the current status.
     * </pre>
     *
     * <code>.containerd.v1.types.Status status = 4;</code>
     *
     * @return The status.
     */
    Status getStatus();

    /**
     * <pre>
     * stdin of the process
     * </pre>
     *
     * <code>string stdin = 5;</code>
     *
     * @return The stdin.
     */
    String getStdin();

    /**
     * <pre>
     * stdin of the process
     * </pre>
     *
     * <code>string stdin = 5;</code>
     *
     * @return The bytes for stdin.
     */
    ByteString getStdinBytes();

    /**
     * <pre>
     * stdout of the process
     * </pre>
     *
     * <code>string stdout = 6;</code>
     *
     * @return The stdout.
     */
    String getStdout();

    /**
     * <pre>
     * stdout of the process
     * </pre>
     *
     * <code>string stdout = 6;</code>
     *
     * @return The bytes for stdout.
     */
    ByteString getStdoutBytes();

    /**
     * <pre>
     * stderr of the process
     * </pre>
     *
     * <code>string stderr = 7;</code>
     *
     * @return The stderr.
     */
    String getStderr();

    /**
     * <pre>
     * stderr of the process
     * </pre>
     *
     * <code>string stderr = 7;</code>
     *
     * @return The bytes for stderr.
     */
    ByteString getStderrBytes();

    /**
     * <pre>
     * terminal is true if stdin and stdout of the process is a tty
     * </pre>
     *
     * <code>bool terminal = 8;</code>
     *
     * @return The terminal.
     */
    boolean getTerminal();

    /**
     * <pre>
     * exit_status of the process
     * </pre>
     *
     * <code>uint32 exit_status = 9;</code>
     *
     * @return The exitStatus.
     */
    int getExitStatus();

    /**
     * <pre>
     * exited_at is the time at which the process exited
     * </pre>
     *
     * <code>.google.protobuf.Timestamp exited_at = 10;</code>
     *
     * @return Whether the exitedAt field is set.
     */
    boolean hasExitedAt();

    /**
     * <pre>
     * exited_at is the time at which the process exited
     * </pre>
     *
     * <code>.google.protobuf.Timestamp exited_at = 10;</code>
     *
     * @return The exitedAt.
     */
    Timestamp getExitedAt();

    /**
     * <pre>
     * exited_at is the time at which the process exited
     * </pre>
     *
     * <code>.google.protobuf.Timestamp exited_at = 10;</code>
     */
    TimestampOrBuilder getExitedAtOrBuilder();
  }

  /**
   * Protobuf type {@code containerd.v1.types.Process}
   */
  public static final class Process extends GeneratedMessageV3
      implements
      // @@protoc_insertion_point(message_implements:containerd.v1.types.Process)
      ProcessOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Presence bits. In the message only 0x1 is used, and it marks exited_at. Strings and scalars
     * have no presence and are judged by being non-empty or non-zero. The Builder uses a wider
     * layout, described on its own bitField0_.
     */
    private int bitField0_;

    // Use Process.newBuilder() to construct.
    private Process(GeneratedMessageV3.Builder<?> builder) { super(builder); }

    /**
     * Sets every field to its proto3 default. The default instance therefore reads "" for strings,
     * 0 for numbers, UNKNOWN for status, and has no exited_at.
     */
    private Process() {
      containerId_ = "";
      id_ = "";
      status_ = 0;
      stdin_ = "";
      stdout_ = "";
      stderr_ = "";
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(UnusedPrivateParameter unused) {
      return new Process();
    }

    public static final Descriptor getDescriptor() {
      return containerd.v1.types.Task.internal_static_containerd_v1_types_Process_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return containerd.v1.types.Task.internal_static_containerd_v1_types_Process_fieldAccessorTable
          .ensureFieldAccessorsInitialized(Process.class, Builder.class);
    }

    public static final int CONTAINER_ID_FIELD_NUMBER = 1;

    /**
     * Holds either a String or a ByteString. Parsing stores a String, while setContainerIdBytes
     * and merges from another message may store a ByteString. Each getter converts on demand and
     * caches the converted form. The field is volatile so that a cached value written by one
     * reading thread is seen whole by others. Readers that race may each do the conversion, which
     * only costs duplicate work.
     */
    @SuppressWarnings("serial")
    private volatile Object containerId_ = "";

    /**
     * <pre>
     * container_id identifies the container that the process is running inside
     * </pre>
     *
     * <code>string container_id = 1;</code>
     *
     * @return The containerId.
     */
    @Override
    public String getContainerId() {
      // Decodes once and replaces the field with the String, so later calls return it without
      // decoding. Every path that stores bytes here checks them as UTF-8 first, so decoding does
      // not meet malformed input.
      Object ref = containerId_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        containerId_ = s;
        return s;
      }
    }

    /**
     * <pre>
     * container_id identifies the container that the process is running inside
     * </pre>
     *
     * <code>string container_id = 1;</code>
     *
     * @return The bytes for containerId.
     */
    @Override
    public ByteString getContainerIdBytes() {
      // Encodes once and caches the ByteString, so repeated serialization of the same message does
      // not re-encode. A later getContainerId call then decodes once again and swaps the String
      // back in.
      Object ref = containerId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        containerId_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public static final int ID_FIELD_NUMBER = 2;

    /**
     * Same String or ByteString caching rule as containerId_.
     */
    @SuppressWarnings("serial")
    private volatile Object id_ = "";

    /**
     * <pre>
     * id identifies this individual process
     * </pre>
     *
     * <code>string id = 2;</code>
     *
     * @return The id.
     */
    @Override
    public String getId() {
      Object ref = id_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        id_ = s;
        return s;
      }
    }

    /**
     * <pre>
     * id identifies this individual process
     * </pre>
     *
     * <code>string id = 2;</code>
     *
     * @return The bytes for id.
     */
    @Override
    public ByteString getIdBytes() {
      Object ref = id_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        id_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public static final int PID_FIELD_NUMBER = 3;
    /**
     * A uint32 held in a Java int. Wire values above 2147483647 read back as negative numbers:
     * 4294967295 returns -1, and Integer.toUnsignedLong gives back the unsigned value. A pid of 0
     * is the default and is never written, so 0 and an absent pid look the same to a reader.
     */
    private int pid_ = 0;

    /**
     * <pre>
     * pid is the system specific process id
     * </pre>
     *
     * <code>uint32 pid = 3;</code>
     *
     * @return The pid.
     */
    @Override
    public int getPid() {
      return pid_;
    }

    public static final int STATUS_FIELD_NUMBER = 4;
    /**
     * Keeps the raw wire number, including numbers that have no Status constant. Those numbers
     * therefore survive a parse followed by a re-serialize unchanged.
     */
    private int status_ = 0;

    /**
     * <pre>
     * status is the current status.
     * </pre>
     *
     * <code>.containerd.v1.types.Status status = 4;</code>
     *
     * @return The enum numeric value on the wire for status.
     */
    @Override
    public int getStatusValue() {
      return status_;
    }

    /**
     * <pre>
     * status is the current status.
     * </pre>
     *
     * <code>.containerd.v1.types.Status status = 4;</code>
     *
     * @return The status.
     */
    @Override
    public Status getStatus() {
      // Numbers with no constant map to UNRECOGNIZED rather than null. getStatusValue still
      // returns the original number.
      Status result = Status.forNumber(status_);
      return result == null ? Status.UNRECOGNIZED : result;
    }

    public static final int STDIN_FIELD_NUMBER = 5;

    /**
     * Same String or ByteString caching rule as containerId_.
     */
    @SuppressWarnings("serial")
    private volatile Object stdin_ = "";

    /**
     * <pre>
     * stdin of the process
     * </pre>
     *
     * <code>string stdin = 5;</code>
     *
     * @return The stdin.
     */
    @Override
    public String getStdin() {
      Object ref = stdin_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        stdin_ = s;
        return s;
      }
    }

    /**
     * <pre>
     * stdin of the process
     * </pre>
     *
     * <code>string stdin = 5;</code>
     *
     * @return The bytes for stdin.
     */
    @Override
    public ByteString getStdinBytes() {
      Object ref = stdin_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        stdin_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public static final int STDOUT_FIELD_NUMBER = 6;

    /**
     * Same String or ByteString caching rule as containerId_.
     */
    @SuppressWarnings("serial")
    private volatile Object stdout_ = "";

    /**
     * <pre>
     * stdout of the process
     * </pre>
     *
     * <code>string stdout = 6;</code>
     *
     * @return The stdout.
     */
    @Override
    public String getStdout() {
      Object ref = stdout_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        stdout_ = s;
        return s;
      }
    }

    /**
     * <pre>
     * stdout of the process
     * </pre>
     *
     * <code>string stdout = 6;</code>
     *
     * @return The bytes for stdout.
     */
    @Override
    public ByteString getStdoutBytes() {
      Object ref = stdout_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        stdout_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public static final int STDERR_FIELD_NUMBER = 7;

    /**
     * Same String or ByteString caching rule as containerId_.
     */
    @SuppressWarnings("serial")
    private volatile Object stderr_ = "";

    /**
     * <pre>
     * stderr of the process
     * </pre>
     *
     * <code>string stderr = 7;</code>
     *
     * @return The stderr.
     */
    @Override
    public String getStderr() {
      Object ref = stderr_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        stderr_ = s;
        return s;
      }
    }

    /**
     * <pre>
     * stderr of the process
     * </pre>
     *
     * <code>string stderr = 7;</code>
     *
     * @return The bytes for stderr.
     */
    @Override
    public ByteString getStderrBytes() {
      Object ref = stderr_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        stderr_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public static final int TERMINAL_FIELD_NUMBER = 8;
    private boolean terminal_ = false;

    /**
     * <pre>
     * terminal is true if stdin and stdout of the process is a tty
     * </pre>
     *
     * <code>bool terminal = 8;</code>
     *
     * @return The terminal.
     */
    @Override
    public boolean getTerminal() {
      return terminal_;
    }

    public static final int EXIT_STATUS_FIELD_NUMBER = 9;
    /**
     * Same unsigned rule as pid_. An exit status of 0 is not written, so a reader cannot tell 0
     * from unset. In this message only exited_at carries presence.
     */
    private int exitStatus_ = 0;

    /**
     * <pre>
     * exit_status of the process
     * </pre>
     *
     * <code>uint32 exit_status = 9;</code>
     *
     * @return The exitStatus.
     */
    @Override
    public int getExitStatus() {
      return exitStatus_;
    }

    public static final int EXITED_AT_FIELD_NUMBER = 10;
    /**
     * null when unset. Presence is read from bit 0x1, not from whether this field is null.
     */
    private Timestamp exitedAt_;

    /**
     * <pre>
     * exited_at is the time at which the process exited
     * </pre>
     *
     * <code>.google.protobuf.Timestamp exited_at = 10;</code>
     *
     * @return Whether the exitedAt field is set.
     */
    @Override
    public boolean hasExitedAt() {
      // This is the only field here with presence. Check it before trusting getExitedAt, which
      // returns an empty Timestamp when the field is unset.
      return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <pre>
     * exited_at is the time at which the process exited
     * </pre>
     *
     * <code>.google.protobuf.Timestamp exited_at = 10;</code>
     *
     * @return The exitedAt.
     */
    @Override
    public Timestamp getExitedAt() { return exitedAt_ == null ? Timestamp.getDefaultInstance() : exitedAt_; }

    /**
     * <pre>
     * exited_at is the time at which the process exited
     * </pre>
     *
     * <code>.google.protobuf.Timestamp exited_at = 10;</code>
     */
    @Override
    public TimestampOrBuilder getExitedAtOrBuilder() {
      return exitedAt_ == null ? Timestamp.getDefaultInstance() : exitedAt_;
    }

    /**
     * -1 means not yet computed and 1 means initialized. The type has no required fields, so
     * isInitialized always ends up true and build() does not throw for a missing field.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1)
        return true;
      if (isInitialized == 0)
        return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      // Fields are written in ascending field-number order. A field equal to its default (empty
      // string, 0, false or UNKNOWN) is skipped. exited_at is written whenever its bit is set,
      // even if the Timestamp is empty. Unknown fields from parsing go out last so they are
      // preserved.
      if (!GeneratedMessageV3.isStringEmpty(containerId_)) {
        GeneratedMessageV3.writeString(output, 1, containerId_);
      }
      if (!GeneratedMessageV3.isStringEmpty(id_)) {
        GeneratedMessageV3.writeString(output, 2, id_);
      }
      if (pid_ != 0) {
        output.writeUInt32(3, pid_);
      }
      // Compares the raw number, so an unrecognized status is still written back. Only 0 is
      // omitted.
      if (status_ != Status.UNKNOWN.getNumber()) {
        output.writeEnum(4, status_);
      }
      if (!GeneratedMessageV3.isStringEmpty(stdin_)) {
        GeneratedMessageV3.writeString(output, 5, stdin_);
      }
      if (!GeneratedMessageV3.isStringEmpty(stdout_)) {
        GeneratedMessageV3.writeString(output, 6, stdout_);
      }
      if (!GeneratedMessageV3.isStringEmpty(stderr_)) {
        GeneratedMessageV3.writeString(output, 7, stderr_);
      }
      if (terminal_ != false) {
        output.writeBool(8, terminal_);
      }
      if (exitStatus_ != 0) {
        output.writeUInt32(9, exitStatus_);
      }
      if (((bitField0_ & 0x00000001) != 0)) {
        output.writeMessage(10, getExitedAt());
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Cached in memoizedSize, with -1 meaning not yet computed; the message does not change
      // after building. Each condition below must match writeTo exactly, or a length prefix
      // computed from this size would disagree with the bytes actually written.
      int size = memoizedSize;
      if (size != -1)
        return size;

      size = 0;
      if (!GeneratedMessageV3.isStringEmpty(containerId_)) {
        size += GeneratedMessageV3.computeStringSize(1, containerId_);
      }
      if (!GeneratedMessageV3.isStringEmpty(id_)) {
        size += GeneratedMessageV3.computeStringSize(2, id_);
      }
      if (pid_ != 0) {
        // pid 1 costs 2 bytes, 1 for the tag and 1 for the varint. pid -1, which is the uint32
        // value 4294967295, costs 1 + 5 = 6 bytes.
        size += CodedOutputStream.computeUInt32Size(3, pid_);
      }
      if (status_ != Status.UNKNOWN.getNumber()) {
        size += CodedOutputStream.computeEnumSize(4, status_);
      }
      if (!GeneratedMessageV3.isStringEmpty(stdin_)) {
        size += GeneratedMessageV3.computeStringSize(5, stdin_);
      }
      if (!GeneratedMessageV3.isStringEmpty(stdout_)) {
        size += GeneratedMessageV3.computeStringSize(6, stdout_);
      }
      if (!GeneratedMessageV3.isStringEmpty(stderr_)) {
        size += GeneratedMessageV3.computeStringSize(7, stderr_);
      }
      if (terminal_ != false) {
        size += CodedOutputStream.computeBoolSize(8, terminal_);
      }
      if (exitStatus_ != 0) {
        size += CodedOutputStream.computeUInt32Size(9, exitStatus_);
      }
      if (((bitField0_ & 0x00000001) != 0)) {
        size += CodedOutputStream.computeMessageSize(10, getExitedAt());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      // Compares the raw status number, so two messages holding different unrecognized statuses
      // are unequal even though both read UNRECOGNIZED. An exited_at that is set but empty differs
      // from one that is unset. Unknown fields also take part in the comparison.
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof Process)) {
        // Objects that are not a Process go to the base Message equality rather than returning
        // false at once.
        return super.equals(obj);
      }
      Process other = (Process)obj;

      if (!getContainerId().equals(other.getContainerId()))
        return false;
      if (!getId().equals(other.getId()))
        return false;
      if (getPid() != other.getPid())
        return false;
      if (status_ != other.status_)
        return false;
      if (!getStdin().equals(other.getStdin()))
        return false;
      if (!getStdout().equals(other.getStdout()))
        return false;
      if (!getStderr().equals(other.getStderr()))
        return false;
      if (getTerminal() != other.getTerminal())
        return false;
      if (getExitStatus() != other.getExitStatus())
        return false;
      if (hasExitedAt() != other.hasExitedAt())
        return false;
      if (hasExitedAt()) {
        if (!getExitedAt().equals(other.getExitedAt()))
          return false;
      }
      if (!getUnknownFields().equals(other.getUnknownFields()))
        return false;
      return true;
    }

    @Override
    public int hashCode() {
      // Cached in memoizedHashCode, with 0 meaning not yet computed. A hash that happens to be 0
      // is recomputed on every call but stays correct.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      // Each field number is mixed in before its value, so equal values in different fields hash
      // differently. exited_at contributes only when present, which matches equals. Overflow in
      // the int arithmetic just wraps.
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + CONTAINER_ID_FIELD_NUMBER;
      hash = (53 * hash) + getContainerId().hashCode();
      hash = (37 * hash) + ID_FIELD_NUMBER;
      hash = (53 * hash) + getId().hashCode();
      hash = (37 * hash) + PID_FIELD_NUMBER;
      hash = (53 * hash) + getPid();
      hash = (37 * hash) + STATUS_FIELD_NUMBER;
      // Uses the raw number for the same reason equals does.
      hash = (53 * hash) + status_;
      hash = (37 * hash) + STDIN_FIELD_NUMBER;
      hash = (53 * hash) + getStdin().hashCode();
      hash = (37 * hash) + STDOUT_FIELD_NUMBER;
      hash = (53 * hash) + getStdout().hashCode();
      hash = (37 * hash) + STDERR_FIELD_NUMBER;
      hash = (53 * hash) + getStderr().hashCode();
      hash = (37 * hash) + TERMINAL_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashBoolean(getTerminal());
      hash = (37 * hash) + EXIT_STATUS_FIELD_NUMBER;
      hash = (53 * hash) + getExitStatus();
      if (hasExitedAt()) {
        hash = (37 * hash) + EXITED_AT_FIELD_NUMBER;
        hash = (53 * hash) + getExitedAt().hashCode();
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static Process parseFrom(ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Process parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Process parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Process parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Process parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Process parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Process parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Process parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Process parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Process parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Process parseFrom(CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Process parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }

    public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }

    public static Builder newBuilder(Process prototype) {
      // Merge rules apply, so only the non-default fields of prototype are copied. This gives the
      // same result as a full copy because the builder starts at defaults.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
      // The identity check skips a merge that would copy nothing.
      return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    /**
     * Protobuf type {@code containerd.v1.types.Process}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:containerd.v1.types.Process)
        ProcessOrBuilder {
      public static final Descriptor getDescriptor() {
        return containerd.v1.types.Task.internal_static_containerd_v1_types_Process_descriptor;
      }

      @Override
      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return containerd.v1.types.Task.internal_static_containerd_v1_types_Process_fieldAccessorTable
            .ensureFieldAccessorsInitialized(Process.class, Builder.class);
      }

      // Construct using containerd.v1.types.Task.Process.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      /**
       * When the base-class flag alwaysUseFieldBuilders is on, the exited_at field builder is
       * created eagerly; otherwise it is created only on first use.
       */
      private void maybeForceBuilderInitialization() {
        if (Process.alwaysUseFieldBuilders) {
          getExitedAtFieldBuilder();
        }
      }

      @Override
      public Builder clear() {
        // Resets every field and every bit. The field builder is disposed and dropped, so a later
        // getExitedAtBuilder starts from an empty Timestamp.
        super.clear();
        bitField0_ = 0;
        containerId_ = "";
        id_ = "";
        pid_ = 0;
        status_ = 0;
        stdin_ = "";
        stdout_ = "";
        stderr_ = "";
        terminal_ = false;
        exitStatus_ = 0;
        exitedAt_ = null;
        if (exitedAtBuilder_ != null) {
          exitedAtBuilder_.dispose();
          exitedAtBuilder_ = null;
        }
        return this;
      }

      @Override
      public Descriptor getDescriptorForType() {
        return containerd.v1.types.Task.internal_static_containerd_v1_types_Process_descriptor;
      }

      @Override
      public Process getDefaultInstanceForType() {
        return Process.getDefaultInstance();
      }

      @Override
      public Process build() {
        Process result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public Process buildPartial() {
        Process result = new Process(this);
        // With no bit set, buildPartial0 is skipped and the new message keeps the defaults from
        // its field initializers.
        if (bitField0_ != 0) {
          buildPartial0(result);
        }
        onBuilt();
        return result;
      }

      private void buildPartial0(Process result) {
        // Scalars and strings are copied as is. Builder bit 0x200 for exited_at becomes message
        // bit 0x1, and it is the only builder bit that survives into the message.
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.containerId_ = containerId_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.id_ = id_;
        }
        if (((from_bitField0_ & 0x00000004) != 0)) {
          result.pid_ = pid_;
        }
        if (((from_bitField0_ & 0x00000008) != 0)) {
          result.status_ = status_;
        }
        if (((from_bitField0_ & 0x00000010) != 0)) {
          result.stdin_ = stdin_;
        }
        if (((from_bitField0_ & 0x00000020) != 0)) {
          result.stdout_ = stdout_;
        }
        if (((from_bitField0_ & 0x00000040) != 0)) {
          result.stderr_ = stderr_;
        }
        if (((from_bitField0_ & 0x00000080) != 0)) {
          result.terminal_ = terminal_;
        }
        if (((from_bitField0_ & 0x00000100) != 0)) {
          result.exitStatus_ = exitStatus_;
        }
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000200) != 0)) {
          // Once a field builder exists, its build() result is taken, because exitedAt_ is null at
          // that point.
          result.exitedAt_ = exitedAtBuilder_ == null ? exitedAt_ : exitedAtBuilder_.build();
          to_bitField0_ |= 0x00000001;
        }
        result.bitField0_ |= to_bitField0_;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }

      @Override
      public Builder setField(final FieldDescriptor field,
                              final Object value) {
        return super.setField(field, value);
      }

      @Override
      public Builder clearField(final FieldDescriptor field) {
        return super.clearField(field);
      }

      @Override
      public Builder clearOneof(final OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      @Override
      public Builder setRepeatedField(final FieldDescriptor field,
                                      final int index,
                                      final Object value) {
        return super.setRepeatedField(field, index, value);
      }

      @Override
      public Builder addRepeatedField(final FieldDescriptor field,
                                      final Object value) {
        return super.addRepeatedField(field, value);
      }

      @Override
      public Builder mergeFrom(final Message other) {
        // Another Process takes the typed path below. Any other message goes through the
        // base-class merge.
        if (other instanceof Process) {
          return mergeFrom((Process)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Process other) {
        // The identity check with the default instance skips a merge that would change nothing.
        // Below, only non-empty strings, non-zero numbers, a true terminal and a non-zero status
        // overwrite this builder. A merge therefore never resets a field to its default; the clear
        // methods do that. exited_at is merged field by field rather than replaced, and unknown
        // fields are concatenated.
        if (other == Process.getDefaultInstance())
          return this;
        if (!other.getContainerId().isEmpty()) {
          // Takes over the stored form as is, String or ByteString, with no conversion. Both forms
          // are immutable.
          containerId_ = other.containerId_;
          bitField0_ |= 0x00000001;
          onChanged();
        }
        if (!other.getId().isEmpty()) {
          id_ = other.id_;
          bitField0_ |= 0x00000002;
          onChanged();
        }
        if (other.getPid() != 0) {
          setPid(other.getPid());
        }
        // Compares the raw number, so unrecognized statuses are merged as well.
        if (other.status_ != 0) {
          setStatusValue(other.getStatusValue());
        }
        if (!other.getStdin().isEmpty()) {
          stdin_ = other.stdin_;
          bitField0_ |= 0x00000010;
          onChanged();
        }
        if (!other.getStdout().isEmpty()) {
          stdout_ = other.stdout_;
          bitField0_ |= 0x00000020;
          onChanged();
        }
        if (!other.getStderr().isEmpty()) {
          stderr_ = other.stderr_;
          bitField0_ |= 0x00000040;
          onChanged();
        }
        if (other.getTerminal() != false) {
          setTerminal(other.getTerminal());
        }
        if (other.getExitStatus() != 0) {
          setExitStatus(other.getExitStatus());
        }
        if (other.hasExitedAt()) {
          mergeExitedAt(other.getExitedAt());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        // Runs even when nothing was copied.
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // A null registry is rejected before any bytes are consumed, so the stream position is
        // unchanged on this error.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            // Each tag is (field_number << 3) | wire_type. container_id gives (1 << 3) | 2 = 10,
            // pid gives (3 << 3) | 0 = 24, status gives (4 << 3) | 0 = 32, and exited_at gives (10
            // << 3) | 2 = 82. A known field number that arrives with a different wire type
            // produces a different tag, so it falls to the default branch and is kept as an
            // unknown field.
            int tag = input.readTag();
            switch (tag) {
            // readTag returns 0 at the end of input, and that is the only normal way out of the
            // loop.
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 rejects invalid UTF-8 with InvalidProtocolBufferException.
              // If the same field appears more than once in the input, the last value wins, as for
              // every scalar case below.
              containerId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              id_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 24: {
              pid_ = input.readUInt32();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 32: {
              status_ = input.readEnum();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 42: {
              stdin_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 50: {
              stdout_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            case 58: {
              stderr_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000040;
              break;
            } // case 58
            case 64: {
              terminal_ = input.readBool();
              bitField0_ |= 0x00000080;
              break;
            } // case 64
            case 72: {
              exitStatus_ = input.readUInt32();
              bitField0_ |= 0x00000100;
              break;
            } // case 72
            case 82: {
              // A repeated exited_at merges into the Timestamp already being built rather than
              // replacing it. This call creates the field builder, so from here on exitedAt_ stays
              // null and the value lives only in exitedAtBuilder_.
              input.readMessage(
                  getExitedAtFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000200;
              break;
            } // case 82
            default: {
              // Unknown fields are kept so they survive re-serialization. A false return means an
              // end-group tag, which ends this message's parse.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          // When the parse error only wraps an IOException from the underlying stream, that
          // original IOException is rethrown instead.
          throw e.unwrapIOException();
        } finally {
          // This also runs on failure, so fields read before the error stay in the builder with
          // their bits set. The parser below relies on that to attach the unfinished message.
          onChanged();
        } // finally
        return this;
      }

      /**
       * One bit per field, in field-number order: 0x1 container_id, 0x2 id, 0x4 pid, 0x8 status,
       * 0x10 stdin, 0x20 stdout, 0x40 stderr, 0x80 terminal, 0x100 exit_status and 0x200
       * exited_at. A set bit means the field was assigned in this builder, even when it was
       * assigned a default value. buildPartial0 copies only the marked fields.
       */
      private int bitField0_;

      private Object containerId_ = "";

      /**
       * <pre>
       * container_id identifies the container that the process is running inside
       * </pre>
       *
       * <code>string container_id = 1;</code>
       *
       * @return The containerId.
       */
      public String getContainerId() {
        // Same caching as in the message, but the builder fields are not volatile, so a builder
        // shared between threads needs outside locking.
        Object ref = containerId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          containerId_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      /**
       * <pre>
       * container_id identifies the container that the process is running inside
       * </pre>
       *
       * <code>string container_id = 1;</code>
       *
       * @return The bytes for containerId.
       */
      public ByteString getContainerIdBytes() {
        Object ref = containerId_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          containerId_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      /**
       * <pre>
       * container_id identifies the container that the process is running inside
       * </pre>
       *
       * <code>string container_id = 1;</code>
       *
       * @param value The containerId to set.
       * @return This builder for chaining.
       */
      public Builder setContainerId(String value) {
        // null is rejected before any state changes. An empty string is accepted and sets the bit,
        // but it is not written on the wire.
        if (value == null) {
          throw new NullPointerException();
        }
        containerId_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * container_id identifies the container that the process is running inside
       * </pre>
       *
       * <code>string container_id = 1;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearContainerId() {
        // Resets to the default instance's value and drops the bit.
        containerId_ = getDefaultInstance().getContainerId();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }

      /**
       * <pre>
       * container_id identifies the container that the process is running inside
       * </pre>
       *
       * <code>string container_id = 1;</code>
       *
       * @param value The bytes for containerId to set.
       * @return This builder for chaining.
       */
      public Builder setContainerIdBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Invalid UTF-8 is rejected here, before the field or the bit changes, so the getters can
        // decode later without a check.
        checkByteStringIsUtf8(value);
        containerId_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }

      private Object id_ = "";

      /**
       * <pre>
       * id identifies this individual process
       * </pre>
       *
       * <code>string id = 2;</code>
       *
       * @return The id.
       */
      public String getId() {
        Object ref = id_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          id_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      /**
       * <pre>
       * id identifies this individual process
       * </pre>
       *
       * <code>string id = 2;</code>
       *
       * @return The bytes for id.
       */
      public ByteString getIdBytes() {
        Object ref = id_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          id_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      /**
       * <pre>
       * id identifies this individual process
       * </pre>
       *
       * <code>string id = 2;</code>
       *
       * @param value The id to set.
       * @return This builder for chaining.
       */
      public Builder setId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        id_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * id identifies this individual process
       * </pre>
       *
       * <code>string id = 2;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearId() {
        id_ = getDefaultInstance().getId();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }

      /**
       * <pre>
       * id identifies this individual process
       * </pre>
       *
       * <code>string id = 2;</code>
       *
       * @param value The bytes for id to set.
       * @return This builder for chaining.
       */
      public Builder setIdBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);
        id_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }

      private int pid_;

      /**
       * <pre>
       * pid is the system specific process id
       * </pre>
       *
       * <code>uint32 pid = 3;</code>
       *
       * @return The pid.
       */
      @Override
      public int getPid() {
        return pid_;
      }

      /**
       * <pre>
       * pid is the system specific process id
       * </pre>
       *
       * <code>uint32 pid = 3;</code>
       *
       * @param value The pid to set.
       * @return This builder for chaining.
       */
      public Builder setPid(int value) {

        // Accepts any int. Negative values stand for uint32 values above 2147483647, as described
        // on pid_.
        pid_ = value;
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * pid is the system specific process id
       * </pre>
       *
       * <code>uint32 pid = 3;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearPid() {
        bitField0_ = (bitField0_ & ~0x00000004);
        pid_ = 0;
        onChanged();
        return this;
      }

      private int status_ = 0;

      /**
       * <pre>
       * status is the current status.
       * </pre>
       *
       * <code>.containerd.v1.types.Status status = 4;</code>
       *
       * @return The enum numeric value on the wire for status.
       */
      @Override
      public int getStatusValue() {
        return status_;
      }

      /**
       * <pre>
       * status is the current status.
       * </pre>
       *
       * <code>.containerd.v1.types.Status status = 4;</code>
       *
       * @param value The enum numeric value on the wire for status to set.
       * @return This builder for chaining.
       */
      public Builder setStatusValue(int value) {
        // Stores any number without checking it, including numbers with no Status constant.
        // getStatus then returns UNRECOGNIZED for them.
        status_ = value;
        bitField0_ |= 0x00000008;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * status is the current status.
       * </pre>
       *
       * <code>.containerd.v1.types.Status status = 4;</code>
       *
       * @return The status.
       */
      @Override
      public Status getStatus() {
        Status result = Status.forNumber(status_);
        return result == null ? Status.UNRECOGNIZED : result;
      }

      /**
       * <pre>
       * status is the current status.
       * </pre>
       *
       * <code>.containerd.v1.types.Status status = 4;</code>
       *
       * @param value The status to set.
       * @return This builder for chaining.
       */
      public Builder setStatus(Status value) {
        // Passing UNRECOGNIZED throws IllegalArgumentException from getNumber, because it has no
        // wire number.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000008;
        status_ = value.getNumber();
        onChanged();
        return this;
      }

      /**
       * <pre>
       * status is the current status.
       * </pre>
       *
       * <code>.containerd.v1.types.Status status = 4;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearStatus() {
        bitField0_ = (bitField0_ & ~0x00000008);
        status_ = 0;
        onChanged();
        return this;
      }

      private Object stdin_ = "";

      /**
       * <pre>
       * stdin of the process
       * </pre>
       *
       * <code>string stdin = 5;</code>
       *
       * @return The stdin.
       */
      public String getStdin() {
        Object ref = stdin_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          stdin_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      /**
       * <pre>
       * stdin of the process
       * </pre>
       *
       * <code>string stdin = 5;</code>
       *
       * @return The bytes for stdin.
       */
      public ByteString getStdinBytes() {
        Object ref = stdin_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          stdin_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      /**
       * <pre>
       * stdin of the process
       * </pre>
       *
       * <code>string stdin = 5;</code>
       *
       * @param value The stdin to set.
       * @return This builder for chaining.
       */
      public Builder setStdin(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        stdin_ = value;
        bitField0_ |= 0x00000010;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * stdin of the process
       * </pre>
       *
       * <code>string stdin = 5;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearStdin() {
        stdin_ = getDefaultInstance().getStdin();
        bitField0_ = (bitField0_ & ~0x00000010);
        onChanged();
        return this;
      }

      /**
       * <pre>
       * stdin of the process
       * </pre>
       *
       * <code>string stdin = 5;</code>
       *
       * @param value The bytes for stdin to set.
       * @return This builder for chaining.
       */
      public Builder setStdinBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);
        stdin_ = value;
        bitField0_ |= 0x00000010;
        onChanged();
        return this;
      }

      private Object stdout_ = "";

      /**
       * <pre>
       * stdout of the process
       * </pre>
       *
       * <code>string stdout = 6;</code>
       *
       * @return The stdout.
       */
      public String getStdout() {
        Object ref = stdout_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          stdout_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      /**
       * <pre>
       * stdout of the process
       * </pre>
       *
       * <code>string stdout = 6;</code>
       *
       * @return The bytes for stdout.
       */
      public ByteString getStdoutBytes() {
        Object ref = stdout_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          stdout_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      /**
       * <pre>
       * stdout of the process
       * </pre>
       *
       * <code>string stdout = 6;</code>
       *
       * @param value The stdout to set.
       * @return This builder for chaining.
       */
      public Builder setStdout(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        stdout_ = value;
        bitField0_ |= 0x00000020;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * stdout of the process
       * </pre>
       *
       * <code>string stdout = 6;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearStdout() {
        stdout_ = getDefaultInstance().getStdout();
        bitField0_ = (bitField0_ & ~0x00000020);
        onChanged();
        return this;
      }

      /**
       * <pre>
       * stdout of the process
       * </pre>
       *
       * <code>string stdout = 6;</code>
       *
       * @param value The bytes for stdout to set.
       * @return This builder for chaining.
       */
      public Builder setStdoutBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);
        stdout_ = value;
        bitField0_ |= 0x00000020;
        onChanged();
        return this;
      }

      private Object stderr_ = "";

      /**
       * <pre>
       * stderr of the process
       * </pre>
       *
       * <code>string stderr = 7;</code>
       *
       * @return The stderr.
       */
      public String getStderr() {
        Object ref = stderr_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          stderr_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      /**
       * <pre>
       * stderr of the process
       * </pre>
       *
       * <code>string stderr = 7;</code>
       *
       * @return The bytes for stderr.
       */
      public ByteString getStderrBytes() {
        Object ref = stderr_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          stderr_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      /**
       * <pre>
       * stderr of the process
       * </pre>
       *
       * <code>string stderr = 7;</code>
       *
       * @param value The stderr to set.
       * @return This builder for chaining.
       */
      public Builder setStderr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        stderr_ = value;
        bitField0_ |= 0x00000040;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * stderr of the process
       * </pre>
       *
       * <code>string stderr = 7;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearStderr() {
        stderr_ = getDefaultInstance().getStderr();
        bitField0_ = (bitField0_ & ~0x00000040);
        onChanged();
        return this;
      }

      /**
       * <pre>
       * stderr of the process
       * </pre>
       *
       * <code>string stderr = 7;</code>
       *
       * @param value The bytes for stderr to set.
       * @return This builder for chaining.
       */
      public Builder setStderrBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);
        stderr_ = value;
        bitField0_ |= 0x00000040;
        onChanged();
        return this;
      }

      private boolean terminal_;

      /**
       * <pre>
       * terminal is true if stdin and stdout of the process is a tty
       * </pre>
       *
       * <code>bool terminal = 8;</code>
       *
       * @return The terminal.
       */
      @Override
      public boolean getTerminal() {
        return terminal_;
      }

      /**
       * <pre>
       * terminal is true if stdin and stdout of the process is a tty
       * </pre>
       *
       * <code>bool terminal = 8;</code>
       *
       * @param value The terminal to set.
       * @return This builder for chaining.
       */
      public Builder setTerminal(boolean value) {

        terminal_ = value;
        bitField0_ |= 0x00000080;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * terminal is true if stdin and stdout of the process is a tty
       * </pre>
       *
       * <code>bool terminal = 8;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearTerminal() {
        bitField0_ = (bitField0_ & ~0x00000080);
        terminal_ = false;
        onChanged();
        return this;
      }

      private int exitStatus_;

      /**
       * <pre>
       * exit_status of the process
       * </pre>
       *
       * <code>uint32 exit_status = 9;</code>
       *
       * @return The exitStatus.
       */
      @Override
      public int getExitStatus() {
        return exitStatus_;
      }

      /**
       * <pre>
       * exit_status of the process
       * </pre>
       *
       * <code>uint32 exit_status = 9;</code>
       *
       * @param value The exitStatus to set.
       * @return This builder for chaining.
       */
      public Builder setExitStatus(int value) {

        // Same unsigned rule as setPid.
        exitStatus_ = value;
        bitField0_ |= 0x00000100;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * exit_status of the process
       * </pre>
       *
       * <code>uint32 exit_status = 9;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearExitStatus() {
        bitField0_ = (bitField0_ & ~0x00000100);
        exitStatus_ = 0;
        onChanged();
        return this;
      }

      private Timestamp exitedAt_;
      private SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> exitedAtBuilder_;

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       *
       * @return Whether the exitedAt field is set.
       */
      public boolean hasExitedAt() {
        return ((bitField0_ & 0x00000200) != 0);
      }

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       *
       * @return The exitedAt.
       */
      public Timestamp getExitedAt() {
        // Once a field builder exists, it holds the value and exitedAt_ is null.
        if (exitedAtBuilder_ == null) {
          return exitedAt_ == null ? Timestamp.getDefaultInstance() : exitedAt_;
        } else {
          return exitedAtBuilder_.getMessage();
        }
      }

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       */
      public Builder setExitedAt(Timestamp value) {
        // Replaces the whole value rather than merging it.
        if (exitedAtBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          exitedAt_ = value;
        } else {
          exitedAtBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000200;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       */
      public Builder setExitedAt(Timestamp.Builder builderForValue) {
        if (exitedAtBuilder_ == null) {
          // Builds a snapshot now, so later changes to builderForValue do not reach this builder.
          exitedAt_ = builderForValue.build();
        } else {
          exitedAtBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000200;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       */
      public Builder mergeExitedAt(Timestamp value) {
        if (exitedAtBuilder_ == null) {
          // Merges field by field only when a value other than the default instance is already
          // present; otherwise value is taken as is. The comparison with the default instance is
          // by identity.
          if (((bitField0_ & 0x00000200) != 0) && exitedAt_ != null && exitedAt_ != Timestamp.getDefaultInstance()) {
            getExitedAtBuilder().mergeFrom(value);
          } else {
            exitedAt_ = value;
          }
        } else {
          exitedAtBuilder_.mergeFrom(value);
        }
        if (exitedAt_ != null) {
          bitField0_ |= 0x00000200;
          onChanged();
        }
        return this;
      }

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       */
      public Builder clearExitedAt() {
        // Drops the bit, the value and the field builder. A Timestamp.Builder obtained earlier
        // from getExitedAtBuilder is no longer connected to this builder.
        bitField0_ = (bitField0_ & ~0x00000200);
        exitedAt_ = null;
        if (exitedAtBuilder_ != null) {
          exitedAtBuilder_.dispose();
          exitedAtBuilder_ = null;
        }
        onChanged();
        return this;
      }

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       */
      public Timestamp.Builder getExitedAtBuilder() {
        // Sets the presence bit on this call alone. The field is then written even if the caller
        // never touches the returned builder, and it serializes as an empty Timestamp.
        bitField0_ |= 0x00000200;
        onChanged();
        return getExitedAtFieldBuilder().getBuilder();
      }

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       */
      public TimestampOrBuilder getExitedAtOrBuilder() {
        if (exitedAtBuilder_ != null) {
          return exitedAtBuilder_.getMessageOrBuilder();
        } else {
          return exitedAt_ == null ? Timestamp.getDefaultInstance() : exitedAt_;
        }
      }

      /**
       * <pre>
       * exited_at is the time at which the process exited
       * </pre>
       *
       * <code>.google.protobuf.Timestamp exited_at = 10;</code>
       */
      private SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder>
          getExitedAtFieldBuilder() {
        // The field builder is created on first use and seeded with the current value. Ownership
        // then moves to it: exitedAt_ is set to null so the two never hold competing values.
        if (exitedAtBuilder_ == null) {
          exitedAtBuilder_ = new SingleFieldBuilderV3<>(
              getExitedAt(),
              getParentForChildren(),
              isClean());
          exitedAt_ = null;
        }
        return exitedAtBuilder_;
      }

      @Override
      public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

      // @@protoc_insertion_point(builder_scope:containerd.v1.types.Process)
    }

    // @@protoc_insertion_point(class_scope:containerd.v1.types.Process)
    private static final Process DEFAULT_INSTANCE;
    static {
      // A single shared instance. The identity comparisons in toBuilder, mergeFrom and
      // mergeExitedAt depend on there being only this one.
      DEFAULT_INSTANCE = new Process();
    }

    public static Process getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<Process> PARSER =
        new AbstractParser<Process>() {
          @Override
          public Process parsePartialFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
            // On every failure, the fields read so far are attached through setUnfinishedMessage.
            Builder builder = newBuilder();
            try {
              builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
              throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
              // UninitializedMessageException and plain IOException are converted, so callers of
              // this method see only InvalidProtocolBufferException.
              throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
              throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the isInitialized check.
            return builder.buildPartial();
          }
        };

    public static Parser<Process> parser() {
      return PARSER;
    }

    @Override
    public Parser<Process> getParserForType() {
      return PARSER;
    }

    @Override
    public Process getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }
  }

  public interface ProcessInfoOrBuilder extends
                                        // @@protoc_insertion_point(interface_extends:containerd.v1.types.ProcessInfo)
                                        MessageOrBuilder {

    /**
     * <pre>
     * pid is the process ID
     * </pre>
     *
     * <code>uint32 pid = 1;</code>
     *
     * @return The pid.
     */
    int getPid();

    /**
     * <pre>
     * info includes additional process information
     * </pre>
     *
     * <code>.google.protobuf.Any info = 2;</code>
     *
     * @return Whether the info field is set.
     */
    boolean hasInfo();

    /**
     * <pre>
     * info includes additional process information
     * </pre>
     *
     * <code>.google.protobuf.Any info = 2;</code>
     *
     * @return The info.
     */
    Any getInfo();

    /**
     * <pre>
     * info includes additional process information
     * </pre>
     *
     * <code>.google.protobuf.Any info = 2;</code>
     */
    AnyOrBuilder getInfoOrBuilder();
  }

  /**
   * Protobuf type {@code containerd.v1.types.ProcessInfo}
   */
  public static final class ProcessInfo extends GeneratedMessageV3
      implements
      // @@protoc_insertion_point(message_implements:containerd.v1.types.ProcessInfo)
      ProcessInfoOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * In the message, bit 0x1 marks info. The Builder uses 0x1 for pid and 0x2 for info.
     */
    private int bitField0_;

    // Use ProcessInfo.newBuilder() to construct.
    private ProcessInfo(GeneratedMessageV3.Builder<?> builder) { super(builder); }

    private ProcessInfo() {}

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(UnusedPrivateParameter unused) {
      return new ProcessInfo();
    }

    public static final Descriptor getDescriptor() {
      return containerd.v1.types.Task.internal_static_containerd_v1_types_ProcessInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return containerd.v1.types.Task.internal_static_containerd_v1_types_ProcessInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(ProcessInfo.class, Builder.class);
    }

    public static final int PID_FIELD_NUMBER = 1;
    /**
     * A uint32, with the same unsigned reading as Process.pid_. A value of 0 is not written.
     */
    private int pid_ = 0;

    /**
     * <pre>
     * pid is the process ID
     * </pre>
     *
     * <code>uint32 pid = 1;</code>
     *
     * @return The pid.
     */
    @Override
    public int getPid() {
      return pid_;
    }

    public static final int INFO_FIELD_NUMBER = 2;
    /**
     * null when unset, in which case getInfo returns an empty Any. The payload is not unpacked
     * here.
     */
    private Any info_;

    /**
     * <pre>
     * info includes additional process information
     * </pre>
     *
     * <code>.google.protobuf.Any info = 2;</code>
     *
     * @return Whether the info field is set.
     */
    @Override
    public boolean hasInfo() {
      return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <pre>
     * info includes additional process information
     * </pre>
     *
     * <code>.google.protobuf.Any info = 2;</code>
     *
     * @return The info.
     */
    @Override
    public Any getInfo() { return info_ == null ? Any.getDefaultInstance() : info_; }

    /**
     * <pre>
     * info includes additional process information
     * </pre>
     *
     * <code>.google.protobuf.Any info = 2;</code>
     */
    @Override
    public AnyOrBuilder getInfoOrBuilder() {
      return info_ == null ? Any.getDefaultInstance() : info_;
    }

    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1)
        return true;
      if (isInitialized == 0)
        return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      // pid is skipped when 0. info is written whenever its bit is set, and unknown fields go out
      // last.
      if (pid_ != 0) {
        output.writeUInt32(1, pid_);
      }
      if (((bitField0_ & 0x00000001) != 0)) {
        output.writeMessage(2, getInfo());
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1)
        return size;

      size = 0;
      if (pid_ != 0) {
        size += CodedOutputStream.computeUInt32Size(1, pid_);
      }
      if (((bitField0_ & 0x00000001) != 0)) {
        size += CodedOutputStream.computeMessageSize(2, getInfo());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof ProcessInfo)) {
        return super.equals(obj);
      }
      ProcessInfo other = (ProcessInfo)obj;

      if (getPid() != other.getPid())
        return false;
      if (hasInfo() != other.hasInfo())
        return false;
      if (hasInfo()) {
        if (!getInfo().equals(other.getInfo()))
          return false;
      }
      if (!getUnknownFields().equals(other.getUnknownFields()))
        return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + PID_FIELD_NUMBER;
      hash = (53 * hash) + getPid();
      if (hasInfo()) {
        hash = (37 * hash) + INFO_FIELD_NUMBER;
        hash = (53 * hash) + getInfo().hashCode();
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static ProcessInfo parseFrom(ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static ProcessInfo parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProcessInfo parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static ProcessInfo parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProcessInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static ProcessInfo parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProcessInfo parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ProcessInfo parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static ProcessInfo parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ProcessInfo parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ProcessInfo parseFrom(CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ProcessInfo parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }

    public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }

    public static Builder newBuilder(ProcessInfo prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    /**
     * Protobuf type {@code containerd.v1.types.ProcessInfo}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:containerd.v1.types.ProcessInfo)
        ProcessInfoOrBuilder {
      public static final Descriptor getDescriptor() {
        return containerd.v1.types.Task.internal_static_containerd_v1_types_ProcessInfo_descriptor;
      }

      @Override
      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return containerd.v1.types.Task.internal_static_containerd_v1_types_ProcessInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(ProcessInfo.class, Builder.class);
      }

      // Construct using containerd.v1.types.Task.ProcessInfo.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (ProcessInfo.alwaysUseFieldBuilders) {
          getInfoFieldBuilder();
        }
      }

      @Override
      public Builder clear() {
        super.clear();
        bitField0_ = 0;
        pid_ = 0;
        info_ = null;
        if (infoBuilder_ != null) {
          infoBuilder_.dispose();
          infoBuilder_ = null;
        }
        return this;
      }

      @Override
      public Descriptor getDescriptorForType() {
        return containerd.v1.types.Task.internal_static_containerd_v1_types_ProcessInfo_descriptor;
      }

      @Override
      public ProcessInfo getDefaultInstanceForType() {
        return ProcessInfo.getDefaultInstance();
      }

      @Override
      public ProcessInfo build() {
        ProcessInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public ProcessInfo buildPartial() {
        ProcessInfo result = new ProcessInfo(this);
        if (bitField0_ != 0) {
          buildPartial0(result);
        }
        onBuilt();
        return result;
      }

      private void buildPartial0(ProcessInfo result) {
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.pid_ = pid_;
        }
        int to_bitField0_ = 0;
        // Builder bit 0x2 becomes message bit 0x1.
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.info_ = infoBuilder_ == null ? info_ : infoBuilder_.build();
          to_bitField0_ |= 0x00000001;
        }
        result.bitField0_ |= to_bitField0_;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }

      @Override
      public Builder setField(final FieldDescriptor field,
                              final Object value) {
        return super.setField(field, value);
      }

      @Override
      public Builder clearField(final FieldDescriptor field) {
        return super.clearField(field);
      }

      @Override
      public Builder clearOneof(final OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      @Override
      public Builder setRepeatedField(final FieldDescriptor field,
                                      final int index,
                                      final Object value) {
        return super.setRepeatedField(field, index, value);
      }

      @Override
      public Builder addRepeatedField(final FieldDescriptor field,
                                      final Object value) {
        return super.addRepeatedField(field, value);
      }

      @Override
      public Builder mergeFrom(final Message other) {
        if (other instanceof ProcessInfo) {
          return mergeFrom((ProcessInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ProcessInfo other) {
        if (other == ProcessInfo.getDefaultInstance())
          return this;
        if (other.getPid() != 0) {
          setPid(other.getPid());
        }
        if (other.hasInfo()) {
          mergeInfo(other.getInfo());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
            case 0:
              done = true;
              break;
            // The tags are pid (1 << 3) | 0 = 8 and info (2 << 3) | 2 = 18. Any other tag is kept
            // as an unknown field.
            case 8: {
              pid_ = input.readUInt32();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 18: {
              // A repeated info merges into the value being built. This call also moves ownership
              // of info into infoBuilder_.
              input.readMessage(
                  getInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          throw e.unwrapIOException();
        } finally {
          onChanged();
        } // finally
        return this;
      }

      private int bitField0_;

      private int pid_;

      /**
       * <pre>
       * pid is the process ID
       * </pre>
       *
       * <code>uint32 pid = 1;</code>
       *
       * @return The pid.
       */
      @Override
      public int getPid() {
        return pid_;
      }

      /**
       * <pre>
       * pid is the process ID
       * </pre>
       *
       * <code>uint32 pid = 1;</code>
       *
       * @param value The pid to set.
       * @return This builder for chaining.
       */
      public Builder setPid(int value) {

        pid_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * pid is the process ID
       * </pre>
       *
       * <code>uint32 pid = 1;</code>
       *
       * @return This builder for chaining.
       */
      public Builder clearPid() {
        bitField0_ = (bitField0_ & ~0x00000001);
        pid_ = 0;
        onChanged();
        return this;
      }

      private Any info_;
      private SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> infoBuilder_;

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       *
       * @return Whether the info field is set.
       */
      public boolean hasInfo() {
        return ((bitField0_ & 0x00000002) != 0);
      }

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       *
       * @return The info.
       */
      public Any getInfo() {
        if (infoBuilder_ == null) {
          return info_ == null ? Any.getDefaultInstance() : info_;
        } else {
          return infoBuilder_.getMessage();
        }
      }

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       */
      public Builder setInfo(Any value) {
        if (infoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          info_ = value;
        } else {
          infoBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       */
      public Builder setInfo(Any.Builder builderForValue) {
        if (infoBuilder_ == null) {
          info_ = builderForValue.build();
        } else {
          infoBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       */
      public Builder mergeInfo(Any value) {
        if (infoBuilder_ == null) {
          // Same rule as mergeExitedAt: a field-by-field merge only over a value other than the
          // default instance, otherwise plain replacement.
          if (((bitField0_ & 0x00000002) != 0) && info_ != null && info_ != Any.getDefaultInstance()) {
            getInfoBuilder().mergeFrom(value);
          } else {
            info_ = value;
          }
        } else {
          infoBuilder_.mergeFrom(value);
        }
        if (info_ != null) {
          bitField0_ |= 0x00000002;
          onChanged();
        }
        return this;
      }

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       */
      public Builder clearInfo() {
        bitField0_ = (bitField0_ & ~0x00000002);
        info_ = null;
        if (infoBuilder_ != null) {
          infoBuilder_.dispose();
          infoBuilder_ = null;
        }
        onChanged();
        return this;
      }

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       */
      public Any.Builder getInfoBuilder() {
        // Sets the presence bit on the call alone, so an untouched builder still produces an empty
        // Any on the wire.
        bitField0_ |= 0x00000002;
        onChanged();
        return getInfoFieldBuilder().getBuilder();
      }

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       */
      public AnyOrBuilder getInfoOrBuilder() {
        if (infoBuilder_ != null) {
          return infoBuilder_.getMessageOrBuilder();
        } else {
          return info_ == null ? Any.getDefaultInstance() : info_;
        }
      }

      /**
       * <pre>
       * info includes additional process information
       * </pre>
       *
       * <code>.google.protobuf.Any info = 2;</code>
       */
      private SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder>
          getInfoFieldBuilder() {
        if (infoBuilder_ == null) {
          infoBuilder_ = new SingleFieldBuilderV3<>(
              getInfo(),
              getParentForChildren(),
              isClean());
          // The field builder now owns the value, and info_ stays null from here on.
          info_ = null;
        }
        return infoBuilder_;
      }

      @Override
      public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

      // @@protoc_insertion_point(builder_scope:containerd.v1.types.ProcessInfo)
    }

    // @@protoc_insertion_point(class_scope:containerd.v1.types.ProcessInfo)
    private static final ProcessInfo DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ProcessInfo();
    }

    public static ProcessInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<ProcessInfo> PARSER =
        new AbstractParser<ProcessInfo>() {
          @Override
          public ProcessInfo parsePartialFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
              builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
              throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
              throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
              throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
          }
        };

    public static Parser<ProcessInfo> parser() {
      return PARSER;
    }

    @Override
    public Parser<ProcessInfo> getParserForType() {
      return PARSER;
    }

    @Override
    public ProcessInfo getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }
  }

  /**
   * Protobuf enum {@code containerd.v1.types.Status}
   */
  public enum Status implements ProtocolMessageEnum {
    /**
     * <code>UNKNOWN = 0;</code>
     */
    UNKNOWN(0),
    /**
     * <pre>
     * CREATED status occurs when the task has been created but not started yet.
     * </pre>
     *
     * <code>CREATED = 1;</code>
     */
    CREATED(1),
    /**
     * <pre>
     * RUNNING status occurs when the task is currently executing.
     * </pre>
     *
     * <code>RUNNING = 2;</code>
     */
    RUNNING(2),
    /**
     * <pre>
     * STOPPED status occurs when the task has finished executing.
     * </pre>
     *
     * <code>STOPPED = 3;</code>
     */
    STOPPED(3),
    /**
     * <pre>
     * PAUSED status occurs when the task is paused.
     * </pre>
     *
     * <code>PAUSED = 4;</code>
     */
    PAUSED(4),
    /**
     * <pre>
     * PAUSING status occurs when the task is transitioning to a paused state.
     * </pre>
     *
     * <code>PAUSING = 5;</code>
     */
    PAUSING(5),
    /**
     * Stands for any wire number that is not listed. It has no number of its own: -1 is never
     * written, and getNumber throws. It is declared last so the ordinals of the real constants
     * match the descriptor's value order.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>UNKNOWN = 0;</code>
     */
    public static final int UNKNOWN_VALUE = 0;
    /**
     * <pre>
     * CREATED status occurs when the task has been created but not started yet.
     * </pre>
     *
     * <code>CREATED = 1;</code>
     */
    public static final int CREATED_VALUE = 1;
    /**
     * <pre>
     * RUNNING status occurs when the task is currently executing.
     * </pre>
     *
     * <code>RUNNING = 2;</code>
     */
    public static final int RUNNING_VALUE = 2;
    /**
     * <pre>
     * STOPPED status occurs when the task has finished executing.
     * </pre>
     *
     * <code>STOPPED = 3;</code>
     */
    public static final int STOPPED_VALUE = 3;
    /**
     * <pre>
     * PAUSED status occurs when the task is paused.
     * </pre>
     *
     * <code>PAUSED = 4;</code>
     */
    public static final int PAUSED_VALUE = 4;
    /**
     * <pre>
     * PAUSING status occurs when the task is transitioning to a paused state.
     * </pre>
     *
     * <code>PAUSING = 5;</code>
     */
    public static final int PAUSING_VALUE = 5;

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Status valueOf(int value) { return forNumber(value); }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static Status forNumber(int value) {
      // Returns null, not UNRECOGNIZED, for unlisted numbers. getStatus in this file maps that
      // null to UNRECOGNIZED.
      switch (value) {
      case 0: return UNKNOWN;
      case 1: return CREATED;
      case 2: return RUNNING;
      case 3: return STOPPED;
      case 4: return PAUSED;
      case 5: return PAUSING;
      default: return null;
      }
    }

    public static Internal.EnumLiteMap<Status>
    internalGetValueMap() { return internalValueMap; }
    /**
     * Lets the runtime look up constants by number. It returns null for unknown numbers, just as
     * forNumber does.
     */
    private static final Internal.EnumLiteMap<Status> internalValueMap =
        new Internal.EnumLiteMap<Status>() {
          @Override
          public Status findValueByNumber(final int number) { return Status.forNumber(number); }
        };

    public final EnumValueDescriptor getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new IllegalStateException("Can't get the descriptor of an unrecognized enum value.");
      }
      // Relies on ordinal() equalling the descriptor value index, so the constants must stay in
      // declaration order 0 to 5.
      return getDescriptor().getValues().get(ordinal());
    }

    @Override
    public final EnumDescriptor getDescriptorForType() {
      return getDescriptor();
    }

    public static final EnumDescriptor getDescriptor() {
      // Status is the first enum declared in this file, at index 0.
      return containerd.v1.types.Task.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached, because values() returns a new array on every call.
     */
    private static final Status[] VALUES = values();

    public static Status valueOf(final EnumValueDescriptor desc) {
      // A descriptor from another enum type is rejected. The check compares types by identity.
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
      }
      // Index -1 marks a descriptor for an unknown value. It maps to UNRECOGNIZED instead of
      // indexing VALUES.
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private Status(int value) { this.value = value; }

    // @@protoc_insertion_point(enum_scope:containerd.v1.types.Status)
  }

  private static final Descriptor internal_static_containerd_v1_types_Process_descriptor;
  private static final FieldAccessorTable internal_static_containerd_v1_types_Process_fieldAccessorTable;
  private static final Descriptor internal_static_containerd_v1_types_ProcessInfo_descriptor;
  private static final FieldAccessorTable internal_static_containerd_v1_types_ProcessInfo_fieldAccessorTable;

  private static FileDescriptor descriptor;

  static {
    // The serialized descriptor of this file, parsed once when the class loads. It must stay in
    // step with the field numbers, tags and accessor names used in the classes above.
    final String[] descriptorData = {"\n\017task/task.proto\022\023containerd.v1.types\032\037go" +
                                     "ogle/protobuf/timestamp.proto\032\031google/proto" +
                                     "buf/any.proto\"\352\001\n\007Process\022\024\n\014container_id" +
                                     "\030\001 \001(\t\022\n\n\002id\030\002 \001(\t\022\013\n\003pid\030\003 \001(\r\022+\n\006status" +
                                     "\030\004 \001(\0162\033.containerd.v1.types.Status\022\r\n\005st" +
                                     "din\030\005 \001(\t\022\016\n\006stdout\030\006 \001(\t\022\016\n\006stderr\030\007 \001(\t" +
                                     "\022\020\n\010terminal\030\010 \001(\010\022\023\n\013exit_status\030\t \001(\r\022-" +
                                     "\n\texited_at\030\n \001(\0132\032.google.protobuf.Times" +
                                     "tamp\">\n\013ProcessInfo\022\013\n\003pid\030\001 \001(\r\022\"\n\004info\030" +
                                     "\002 \001(\0132\024.google.protobuf.Any*U\n\006Status\022\013\n\007" +
                                     "UNKNOWN\020\000\022\013\n\007CREATED\020\001\022\013\n\007RUNNING\020\002\022\013\n\007S" +
                                     "TOPPED\020\003\022\n\n\006PAUSED\020\004\022\013\n\007PAUSING\020\005B1Z/gith" +
                                     "ub.com/containerd/containerd/api/types/ta" +
                                     "skb\006proto3"};
    // The Timestamp and Any file descriptors are passed because exited_at and info use those
    // types.
    descriptor = FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
                                        new FileDescriptor[] {
                                            TimestampProto.getDescriptor(), AnyProto.getDescriptor(),
                                        });
    // Message types are indexed in declaration order: 0 is Process and 1 is ProcessInfo.
    internal_static_containerd_v1_types_Process_descriptor =
        getDescriptor().getMessageTypes().get(0);
    // The names follow field-number order. Reflection derives accessor method names from them,
    // such as getContainerId, setContainerId and hasExitedAt, so renaming one of those methods
    // breaks reflective access.
    internal_static_containerd_v1_types_Process_fieldAccessorTable =
        new FieldAccessorTable(
            internal_static_containerd_v1_types_Process_descriptor,
            new String[]{
                "ContainerId", "Id", "Pid", "Status", "Stdin", "Stdout", "Stderr", "Terminal", "ExitStatus", "ExitedAt",
            });
    internal_static_containerd_v1_types_ProcessInfo_descriptor =
        getDescriptor().getMessageTypes().get(1);
    internal_static_containerd_v1_types_ProcessInfo_fieldAccessorTable =
        new FieldAccessorTable(
            internal_static_containerd_v1_types_ProcessInfo_descriptor,
            new String[]{
                "Pid", "Info",
            });
    // These calls only force the dependency classes to initialize; their results are unused.
    TimestampProto.getDescriptor();
    AnyProto.getDescriptor();
  }

  /**
   * This file declares no extensions, so there is nothing to register.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {}

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast selects the ExtensionRegistryLite overload. Without it, this call would invoke
    // itself.
    registerAllExtensions(
        (ExtensionRegistryLite)registry);
  }

  public static FileDescriptor getDescriptor() {
    return descriptor;
  }
}
