/*
 * Defines the client and server plumbing for a gRPC service named by SERVICE_NAME, with six calls:
 * Get, List, ListStream, Create, Update and Delete. Each call has a lazily built MethodDescriptor
 * that pairs a full method name with protobuf marshallers. Three client stub flavours (async,
 * blocking, future) and the server binding all read these shared descriptors. On the server side,
 * bindService wraps an AsyncService in MethodHandlers, which route each call by a numeric id. All
 * lazy state is cached in volatile static fields guarded by the ContainersGrpc class monitor.
 */
package containerd.services.containers.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * Holder of static descriptors, stub factories and the server binding for the Containers service;
 * the nested types depend on the static getters here and keep no state of their own apart from the
 * stubs' channel and call options.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class ContainersGrpc {

  /**
   * Private and empty so the class is never instantiated; every member is reached statically.
   */
  private ContainersGrpc() {}

  /**
   * Prefix of every full method name ("containerd.services.containers.v1.Containers/Get" and so
   * on) and the name of the service descriptor, so it must equal the package-qualified service
   * name the peer serves.
   */
  public static final java.lang.String SERVICE_NAME = "containerd.services.containers.v1.Containers";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest,
      containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse> getGetMethod;

  /**
   * Returns the unary Get descriptor, building it on first use with double-checked locking on the
   * volatile field so that concurrent first callers all end up with one shared instance.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Get",
      requestType = containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest.class,
      responseType = containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest,
      containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse> getGetMethod() {
    // Local copy so the volatile field is read only once on the fast path and the method returns
    // the value it actually checked.
    io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest, containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse> getGetMethod;
    // Lock-free fast path: after the first build, every call returns here without synchronizing.
    if ((getGetMethod = ContainersGrpc.getGetMethod) == null) {
      // Locks the class object, the same monitor used by every descriptor getter and
      // getServiceDescriptor, so nested calls made while it is held simply re-enter it.
      synchronized (ContainersGrpc.class) {
        // Second check under the lock, because another thread may have built and published the
        // descriptor while this one waited.
        if ((getGetMethod = ContainersGrpc.getGetMethod) == null) {
          // Assigns the field and the local together; the marshallers use each message's default
          // instance as the parsing prototype, and the supplier lets reflection tools resolve the
          // proto method by the name "Get".
          ContainersGrpc.getGetMethod = getGetMethod =
              io.grpc.MethodDescriptor.<containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest, containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Get"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ContainersMethodDescriptorSupplier("Get"))
              .build();
        }
      }
    }
    // Returns the local rather than re-reading the volatile field.
    return getGetMethod;
  }

  /**
   * Cache for the List descriptor, null until getListMethod first runs.
   */
  private static volatile io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest,
      containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse> getListMethod;

  /**
   * Same lazy double-checked build as getGetMethod, for the unary List call that returns every
   * match in one ListContainersResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "List",
      requestType = containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest.class,
      responseType = containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest,
      containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse> getListMethod() {
    io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest, containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse> getListMethod;
    if ((getListMethod = ContainersGrpc.getListMethod) == null) {
      synchronized (ContainersGrpc.class) {
        if ((getListMethod = ContainersGrpc.getListMethod) == null) {
          // The name passed to the schema supplier must match the proto method name exactly, or
          // its lookup yields null.
          ContainersGrpc.getListMethod = getListMethod =
              io.grpc.MethodDescriptor.<containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest, containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "List"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ContainersMethodDescriptorSupplier("List"))
              .build();
        }
      }
    }
    return getListMethod;
  }

  /**
   * Cache for ListStream, which shares List's request type but replies with a sequence of
   * ListContainerMessage values.
   */
  private static volatile io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest,
      containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage> getListStreamMethod;

  /**
   * Builds the ListStream descriptor lazily; its SERVER_STREAMING type must agree with the
   * asyncServerStreamingCall used in bindService and with the streaming client calls in the stubs.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ListStream",
      requestType = containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest.class,
      responseType = containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest,
      containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage> getListStreamMethod() {
    io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest, containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage> getListStreamMethod;
    if ((getListStreamMethod = ContainersGrpc.getListStreamMethod) == null) {
      synchronized (ContainersGrpc.class) {
        if ((getListStreamMethod = ContainersGrpc.getListStreamMethod) == null) {
          // The type set here is what gRPC uses to frame the call: one request in, zero or more
          // responses out.
          ContainersGrpc.getListStreamMethod = getListStreamMethod =
              io.grpc.MethodDescriptor.<containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest, containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ListStream"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage.getDefaultInstance()))
              .setSchemaDescriptor(new ContainersMethodDescriptorSupplier("ListStream"))
              .build();
        }
      }
    }
    return getListStreamMethod;
  }

  /**
   * Cache for the Create descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest,
      containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse> getCreateMethod;

  /**
   * Lazily builds the unary Create descriptor using the same locking pattern as the other getters.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Create",
      requestType = containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest.class,
      responseType = containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest,
      containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse> getCreateMethod() {
    io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest, containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse> getCreateMethod;
    if ((getCreateMethod = ContainersGrpc.getCreateMethod) == null) {
      synchronized (ContainersGrpc.class) {
        if ((getCreateMethod = ContainersGrpc.getCreateMethod) == null) {
          ContainersGrpc.getCreateMethod = getCreateMethod =
              io.grpc.MethodDescriptor.<containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest, containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Create"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ContainersMethodDescriptorSupplier("Create"))
              .build();
        }
      }
    }
    return getCreateMethod;
  }

  /**
   * Cache for the Update descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest,
      containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse> getUpdateMethod;

  /**
   * Lazily builds the unary Update descriptor; like the others, it is created at most once per
   * class load, whichever thread gets there first.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Update",
      requestType = containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest.class,
      responseType = containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest,
      containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse> getUpdateMethod() {
    io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest, containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse> getUpdateMethod;
    if ((getUpdateMethod = ContainersGrpc.getUpdateMethod) == null) {
      synchronized (ContainersGrpc.class) {
        if ((getUpdateMethod = ContainersGrpc.getUpdateMethod) == null) {
          ContainersGrpc.getUpdateMethod = getUpdateMethod =
              io.grpc.MethodDescriptor.<containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest, containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Update"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse.getDefaultInstance()))
              .setSchemaDescriptor(new ContainersMethodDescriptorSupplier("Update"))
              .build();
        }
      }
    }
    return getUpdateMethod;
  }

  /**
   * Cache for Delete, whose reply type is the protobuf Empty message, so a success carries no
   * data.
   */
  private static volatile io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest,
      com.google.protobuf.Empty> getDeleteMethod;

  /**
   * Lazily builds the unary Delete descriptor with the same locking as its siblings.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Delete",
      requestType = containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest,
      com.google.protobuf.Empty> getDeleteMethod() {
    io.grpc.MethodDescriptor<containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest, com.google.protobuf.Empty> getDeleteMethod;
    if ((getDeleteMethod = ContainersGrpc.getDeleteMethod) == null) {
      synchronized (ContainersGrpc.class) {
        if ((getDeleteMethod = ContainersGrpc.getDeleteMethod) == null) {
          // The response marshaller uses Empty's default instance, so a decoded reply is always an
          // Empty message with no fields.
          ContainersGrpc.getDeleteMethod = getDeleteMethod =
              io.grpc.MethodDescriptor.<containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Delete"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new ContainersMethodDescriptorSupplier("Delete"))
              .build();
        }
      }
    }
    return getDeleteMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ContainersStub newStub(io.grpc.Channel channel) {
    // Factory through which AbstractStub creates the first stub on the channel with default
    // CallOptions; the stub's private constructor is reachable only from here and from build.
    io.grpc.stub.AbstractStub.StubFactory<ContainersStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ContainersStub>() {
        @java.lang.Override
        public ContainersStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ContainersStub(channel, callOptions);
        }
      };
    // The returned stub is immutable; configured copies such as deadlines come from the inherited
    // with... methods, which go through build.
    return ContainersStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ContainersBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern for the blocking stub, whose calls hold the calling thread until a
    // result or an error arrives.
    io.grpc.stub.AbstractStub.StubFactory<ContainersBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ContainersBlockingStub>() {
        @java.lang.Override
        public ContainersBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ContainersBlockingStub(channel, callOptions);
        }
      };
    // Each call creates a fresh stub over the same channel; the stub holds no connection of its
    // own.
    return ContainersBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ContainersFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future stub, which covers only the unary calls, because a ListenableFuture
    // carries a single value.
    io.grpc.stub.AbstractStub.StubFactory<ContainersFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ContainersFutureStub>() {
        @java.lang.Override
        public ContainersFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ContainersFutureStub(channel, callOptions);
        }
      };
    // The channel must stay open for as long as futures from this stub are pending.
    return ContainersFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side contract: every method has a default body that fails the call with UNIMPLEMENTED,
   * so an implementation overrides only the calls it supports.
   */
  public interface AsyncService {

    /**
     * <pre>
     * Get a container.
     * </pre>
     */
    default void get(containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse> responseObserver) {
      // asyncUnimplementedUnaryCall reports an UNIMPLEMENTED status naming the method to
      // responseObserver and sends no response.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetMethod(), responseObserver);
    }

    /**
     * <pre>
     * List returns containers.
     * </pre>
     */
    default void list(containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getListMethod(), responseObserver);
    }

    /**
     * <pre>
     * ListStream returns containers as a stream
     * </pre>
     */
    default void listStream(containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage> responseObserver) {
      // The same helper also serves the streaming call here: the error ends the stream before any
      // message is sent.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getListStreamMethod(), responseObserver);
    }

    /**
     * <pre>
     * Create container.
     * </pre>
     */
    default void create(containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCreateMethod(), responseObserver);
    }

    /**
     * <pre>
     * Update a container.
     * </pre>
     */
    default void update(containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUpdateMethod(), responseObserver);
    }

    /**
     * <pre>
     * Delete a container.
     * </pre>
     */
    default void delete(containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // A Delete left unimplemented fails in the same way and never sends an Empty reply.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service Containers.
   */
  public static abstract class ContainersImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so subclasses cannot alter the routing; it hands this object to the static
     * bindService, which wires all six calls.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return ContainersGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service Containers.
   */
  public static final class ContainersStub
      extends io.grpc.stub.AbstractAsyncStub<ContainersStub> {
    /**
     * Private: instances come only from newStub's factory or from build.
     */
    private ContainersStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub when a with... method needs a copy with new call options on the same
     * channel.
     */
    @java.lang.Override
    protected ContainersStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ContainersStub(channel, callOptions);
    }

    /**
     * <pre>
     * Get a container.
     * </pre>
     */
    public void get(containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse> responseObserver) {
      // Starts a new ClientCall with this stub's options and returns at once; the single response
      // or the error is delivered to responseObserver on a gRPC thread.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * List returns containers.
     * </pre>
     */
    public void list(containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse> responseObserver) {
      // Unary List: the whole result arrives as one ListContainersResponse through onNext and is
      // followed by onCompleted.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getListMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * ListStream returns containers as a stream
     * </pre>
     */
    public void listStream(containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage> responseObserver) {
      // asyncServerStreamingCall sends the single request, then calls onNext once for each
      // ListContainerMessage and ends with onCompleted or onError.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getListStreamMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Create container.
     * </pre>
     */
    public void create(containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse> responseObserver) {
      // Asynchronous Create; the observer receives one CreateContainerResponse or an error.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCreateMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Update a container.
     * </pre>
     */
    public void update(containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest request,
        io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse> responseObserver) {
      // Asynchronous Update, with the same single-response contract as the other unary calls.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUpdateMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Delete a container.
     * </pre>
     */
    public void delete(containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Asynchronous Delete; on success the observer gets one Empty message and then onCompleted.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service Containers.
   */
  public static final class ContainersBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<ContainersBlockingStub> {
    /**
     * Private so that only newBlockingStub and build create blocking stubs.
     */
    private ContainersBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by the inherited with... methods to copy this stub with changed call options.
     */
    @java.lang.Override
    protected ContainersBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ContainersBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Get a container.
     * </pre>
     */
    public containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse get(containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest request) {
      // Blocks until the reply arrives; a non-OK status is thrown as a StatusRuntimeException
      // instead of being returned.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * List returns containers.
     * </pre>
     */
    public containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse list(containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest request) {
      // Blocking unary List that returns the complete response object.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getListMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * ListStream returns containers as a stream
     * </pre>
     */
    public java.util.Iterator<containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage> listStream(
        containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest request) {
      // Returns as soon as the call starts; each hasNext or next on the iterator blocks for the
      // next message, and a stream error surfaces as an exception from the iterator.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getListStreamMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Create container.
     * </pre>
     */
    public containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse create(containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest request) {
      // Blocking Create; it throws on failure in the same way as get.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCreateMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Update a container.
     * </pre>
     */
    public containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse update(containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest request) {
      // Blocking Update; the calling thread waits for the single response.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUpdateMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Delete a container.
     * </pre>
     */
    public com.google.protobuf.Empty delete(containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest request) {
      // Returns an Empty message on success, so the only useful signal is whether an exception was
      // thrown.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service Containers.
   */
  public static final class ContainersFutureStub
      extends io.grpc.stub.AbstractFutureStub<ContainersFutureStub> {
    /**
     * Private constructor; the future stub is built only through newFutureStub or build and has no
     * ListStream method.
     */
    private ContainersFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copy hook for the with... methods, as in the other stubs.
     */
    @java.lang.Override
    protected ContainersFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ContainersFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Get a container.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse> get(
        containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest request) {
      // futureUnaryCall starts the call and returns a future that completes with the response or
      // fails with the call's status; cancelling the future cancels the RPC.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * List returns containers.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse> list(
        containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest request) {
      // Future-based List; the future completes with the full ListContainersResponse.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getListMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Create container.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse> create(
        containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest request) {
      // Future-based Create.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCreateMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Update a container.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse> update(
        containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest request) {
      // Future-based Update.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUpdateMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Delete a container.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> delete(
        containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest request) {
      // Future-based Delete, completing with an Empty message on success.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteMethod(), getCallOptions()), request);
    }
  }

  /**
   * Routing ids for MethodHandlers; each must be unique and match both a switch case in invoke and
   * the id passed in bindService, otherwise invoke throws AssertionError.
   */
  private static final int METHODID_GET = 0;
  private static final int METHODID_LIST = 1;
  private static final int METHODID_LIST_STREAM = 2;
  private static final int METHODID_CREATE = 3;
  private static final int METHODID_UPDATE = 4;
  private static final int METHODID_DELETE = 5;

  /**
   * One instance per bound call, holding the implementation and the id; it implements all four
   * ServerCalls handler interfaces so the same class can be handed to whichever adapter a method
   * type needs.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The user implementation that receives the dispatched calls; it is shared by all six handler
     * instances.
     */
    private final AsyncService serviceImpl;
    /**
     * Selects which AsyncService method invoke calls; fixed at construction.
     */
    private final int methodId;

    /**
     * Built only in bindService, with an id that matches the descriptor it is registered with.
     */
    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Entry point for the unary and server-streaming adapters; the unchecked casts hold because
     * bindService pairs each id with the descriptor whose request and response types match that
     * case.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Example: a Create request is registered with METHODID_CREATE (3), so the switch lands on
      // the create case and casts the request to CreateContainerRequest.
      switch (methodId) {
        case METHODID_GET:
          serviceImpl.get((containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest) request,
              (io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse>) responseObserver);
          break;
        case METHODID_LIST:
          serviceImpl.list((containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest) request,
              (io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse>) responseObserver);
          break;
        case METHODID_LIST_STREAM:
          // ListStream has the same request type as List; only the id tells the two apart.
          serviceImpl.listStream((containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest) request,
              (io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage>) responseObserver);
          break;
        case METHODID_CREATE:
          serviceImpl.create((containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest) request,
              (io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse>) responseObserver);
          break;
        case METHODID_UPDATE:
          serviceImpl.update((containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest) request,
              (io.grpc.stub.StreamObserver<containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse>) responseObserver);
          break;
        case METHODID_DELETE:
          serviceImpl.delete((containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        default:
          // Only reached for an id that no case covers, which bindService never constructs.
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidi adapters; no call in this service streams its
     * requests, so every id falls through to the AssertionError.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds the server definition by pairing each descriptor with an adapter that matches its type
   * (asyncUnaryCall or asyncServerStreamingCall) around a MethodHandlers of the right id; the
   * method set must match the one registered in getServiceDescriptor.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getGetMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              containerd.services.containers.v1.ContainersOuterClass.GetContainerRequest,
              containerd.services.containers.v1.ContainersOuterClass.GetContainerResponse>(
                service, METHODID_GET)))
        .addMethod(
          getListMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest,
              containerd.services.containers.v1.ContainersOuterClass.ListContainersResponse>(
                service, METHODID_LIST)))
        .addMethod(
          getListStreamMethod(),
          io.grpc.stub.ServerCalls.asyncServerStreamingCall(
            new MethodHandlers<
              containerd.services.containers.v1.ContainersOuterClass.ListContainersRequest,
              containerd.services.containers.v1.ContainersOuterClass.ListContainerMessage>(
                service, METHODID_LIST_STREAM)))
        .addMethod(
          getCreateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              containerd.services.containers.v1.ContainersOuterClass.CreateContainerRequest,
              containerd.services.containers.v1.ContainersOuterClass.CreateContainerResponse>(
                service, METHODID_CREATE)))
        .addMethod(
          getUpdateMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              containerd.services.containers.v1.ContainersOuterClass.UpdateContainerRequest,
              containerd.services.containers.v1.ContainersOuterClass.UpdateContainerResponse>(
                service, METHODID_UPDATE)))
        .addMethod(
          getDeleteMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              containerd.services.containers.v1.ContainersOuterClass.DeleteContainerRequest,
              com.google.protobuf.Empty>(
                service, METHODID_DELETE)))
        .build();
  }

  /**
   * Shared base for the schema suppliers: it exposes the proto file descriptor and finds the
   * service in it by the literal name "Containers", which must match the proto service name.
   */
  private static abstract class ContainersBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    ContainersBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return containerd.services.containers.v1.ContainersOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null if the file has no service with that name, and
      // getMethodDescriptor then fails when it dereferences that result.
      return getFileDescriptor().findServiceByName("Containers");
    }
  }

  /**
   * File-level supplier attached to the service descriptor; it adds nothing to the base and exists
   * so the service and its methods carry distinct supplier types.
   */
  private static final class ContainersFileDescriptorSupplier
      extends ContainersBaseDescriptorSupplier {
    ContainersFileDescriptorSupplier() {}
  }

  /**
   * Method-level supplier attached to each MethodDescriptor; it resolves the proto method lazily
   * by the name it is given.
   */
  private static final class ContainersMethodDescriptorSupplier
      extends ContainersBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Proto method name such as "Get" or "ListStream"; it must be spelled exactly as in the proto
     * service.
     */
    private final String methodName;

    ContainersMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Looks the method up on every call instead of caching it; the result is null for a name the
      // service does not define.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the service descriptor; like the method caches, it is written only under the class
   * monitor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the service descriptor with the same double-checked locking; it calls all six method
   * getters inside the lock, which is safe because they take the same reentrant monitor.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Single volatile read on the fast path.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ContainersGrpc.class) {
        // Re-read under the lock in case another thread published the descriptor while this one
        // waited.
        result = serviceDescriptor;
        if (result == null) {
          // Registers all six method descriptors under SERVICE_NAME; bindService and any
          // reflection tool see exactly this set.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new ContainersFileDescriptorSupplier())
              .addMethod(getGetMethod())
              .addMethod(getListMethod())
              .addMethod(getListStreamMethod())
              .addMethod(getCreateMethod())
              .addMethod(getUpdateMethod())
              .addMethod(getDeleteMethod())
              .build();
        }
      }
    }
    // Returns the local, so a caller never observes a null after the build.
    return result;
  }
}
