package com.appdynamics.agent.sim.containerd;

import com.appdynamics.agent.sim.containerd.model.ContainerTaskPropertiesDto;
import com.appdynamics.agent.sim.containerd.model.ContainerdApiContainerMetricsRawData;
import com.appdynamics.agent.sim.containerd.model.ContainerdContainerDto;
import com.fasterxml.jackson.databind.ObjectMapper;

import containerd.services.containers.v1.ContainersGrpc;
import containerd.services.containers.v1.ContainersOuterClass;
import containerd.services.namespaces.v1.NamespaceOuterClass;
import containerd.services.namespaces.v1.NamespacesGrpc;
import containerd.services.tasks.v1.TasksGrpc;
import containerd.services.tasks.v1.TasksOuterClass;
import containerd.v1.types.Task;

import io.grpc.ClientInterceptor;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.netty.NettyChannelBuilder;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.EpollDomainSocketChannel;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.unix.DomainSocketAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

@Slf4j
public class ContainerdService {
    ObjectMapper objectMapper;

    public ContainerdApiContainerMetricsRawData getContainerMetricsRawData(ContainerdContainerDto container) {
        // The shell runs two commands in sequence: ctr prints the metrics JSON, then date prints
        // one UTC timestamp line with nanoseconds. The parsing below treats the final output line
        // as the timestamp and everything before it as the JSON. Namespace and id are quoted so
        // that spaces or shell characters in them cannot split or extend the command.
        String ctrCommand = "ctr --address " + shellQuote(ContainerdServiceConstants.CONTAINERD_SOCKET_ADDRESS) + " -n "+ shellQuote(container.getNamespace()) + " tasks metrics " +shellQuote(container.getId())+" --format json; date -u +\"%Y-%m-%dT%H:%M:%S.%NZ\";" ;

        //Building a process to execute the collected command
        ContainerdApiContainerMetricsRawData containerdApiContainerMetricsRawData = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("bash","-c",ctrCommand);
            Process process = processBuilder.start();

            //Get input stream from the output of the process
            InputStream inputStream = process.getInputStream();

            //Reading the output of the process
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder output = new StringBuilder();
            String line;
            String lastLine = "";
            // Reading runs one line behind. Each line is appended only after the next one arrives,
            // so the last line, the date, stays in lastLine and never enters output. With a single
            // output line, output stays empty.
            if ((line=reader.readLine()) != null){
                lastLine = line;
            }
            while ((line = reader.readLine()) != null) {
                output.append(lastLine).append("\n");
                lastLine = line;
            }

            // All of stdout is read before waiting, so a full pipe buffer cannot stall the child
            // process. The exit code checked is that of the bash process.
            int exitCode = process.waitFor();
            if(exitCode == 0) {
                String jsonString = output.toString();
                JSONObject jsonObject = new JSONObject(jsonString);
                // The timestamp is passed as the raw text of the date line; it is not parsed here.
                containerdApiContainerMetricsRawData = getContainerdApiContainerMetricsRawData(lastLine, jsonObject);
            }
            else{
                log.debug("Process for collecting container metrics data exited with exit code: "+exitCode);
                log.debug("Error while collecting container metrics data!");
            }

        } catch (IOException | InterruptedException | JSONException e) {
            // On these failures the method returns null, as it also does for a non-zero exit code.
            log.error("Error while collecting metrics for container with container Id: "+ container.getId()+"\n Error: "+e);
        }

        log.debug("Metrics raw data for container \"" + container.getId() + "\": "+containerdApiContainerMetricsRawData);
        return containerdApiContainerMetricsRawData;
    }

    // Wraps a value in single quotes so the shell treats it as one literal argument.
    private static String shellQuote(String value) {
        // Each embedded quote becomes close-quote, escaped quote, reopen-quote. For example, it's
        // becomes 'it'\''s'. A null value becomes the literal 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @NotNull
    private static ContainerdApiContainerMetricsRawData getContainerdApiContainerMetricsRawData(String timeStamp, JSONObject jsonObject) {
        long cpuUsage = 0, majorPageFaults = 0, memUsage = 0;
        long memLimit;

        // depending on the platform containerd is running, different stats data might be present.
        try {
            if (jsonObject.has("cpu") && jsonObject.get("cpu") instanceof JSONObject) {
                JSONObject cpuObject = jsonObject.getJSONObject("cpu");
                // If cpu object has attribute usage_usec, machine agent is possibly running on containerd
                //Use a different way to capture usage stats
                if (cpuObject.has(ContainerdServiceConstants.USAGE_USEC)) {
                    log.debug("Machine agent is possibly running on containerd, cpu = {}", cpuObject);
                    if (cpuObject.get(ContainerdServiceConstants.USAGE_USEC) instanceof JSONObject) {
                        JSONObject cpuUsageObj = cpuObject.getJSONObject(ContainerdServiceConstants.USAGE_USEC);
                        cpuUsage = cpuUsageObj.has(ContainerdServiceConstants.TOTAL) ? TimeUnit.MICROSECONDS.toNanos(cpuUsageObj.getLong(ContainerdServiceConstants.TOTAL)) : 0;
                    } else {
                        cpuUsage = TimeUnit.MICROSECONDS.toNanos(cpuObject.getLong(ContainerdServiceConstants.USAGE_USEC));
                    }
                }
                //If cpu object has attribute named Usage, machine agent is running On EKS as Infraviz
                //Use a different way to capture usage stats
                else if (cpuObject.has(ContainerdServiceConstants.USAGE)) {
                    log.debug("Machine agent is possibly running on EKS as Infraviz, cpu = {}", cpuObject);
                    if (cpuObject.get(ContainerdServiceConstants.USAGE) instanceof JSONObject) {
                        JSONObject cpuUsageObj = cpuObject.getJSONObject(ContainerdServiceConstants.USAGE);
                        cpuUsage = cpuUsageObj.has(ContainerdServiceConstants.TOTAL) ? cpuUsageObj.getLong(ContainerdServiceConstants.TOTAL) : 0;
                    } else{
                        cpuUsage = cpuObject.getLong(ContainerdServiceConstants.USAGE);
                    }
                }
                //If there is no object named usage_usec or Usage, then this means
                //machine agent is neither running on containerd nor EKS(infraviz)
                else{
                    cpuUsage = 0;
                    log.debug("Machine agent is possibly running on some other platform, neither on EKS as Infraviz nor containerd," +
                            "CPU Usage for container will be shown 0. cpu = {}", cpuObject);
                }

            }
        } catch (JSONException | NullPointerException e) {
            log.debug("Error occurred while reading JSON object of CPU Metrics raw data for container with error message " + e.getMessage());
            cpuUsage = 0;
        }
        try {
            if (jsonObject.has("memory") && jsonObject.get("memory") instanceof JSONObject) {
                JSONObject memoryObject = jsonObject.getJSONObject("memory");
                // pgmajfault is preferred. pg_fault is read only when pgmajfault is absent, and 0
                // is used when neither key exists.
                majorPageFaults = memoryObject.has(ContainerdServiceConstants.MAJOR_PAGE_FAULTS) ?
                        memoryObject.getLong(ContainerdServiceConstants.MAJOR_PAGE_FAULTS) :
                        memoryObject.has(ContainerdServiceConstants.MAJOR_PAGE_FAULTS_K8S) ?
                                memoryObject.getLong(ContainerdServiceConstants.MAJOR_PAGE_FAULTS_K8S) : 0;
                if (memoryObject.has(ContainerdServiceConstants.USAGE)){
                    // if memory object has attribute usage and that has another usage attribute then
                    // machine agent is possibly running on EKS as Infraviz
                    if (memoryObject.get(ContainerdServiceConstants.USAGE) instanceof JSONObject) {
                        log.debug("Machine agent is possibly running on EKS as Infraviz, memory = {}", memoryObject);
                        JSONObject memoryUsageObj = memoryObject.getJSONObject(ContainerdServiceConstants.USAGE);
                        memUsage = memoryUsageObj.has(ContainerdServiceConstants.USAGE) ?
                                memoryUsageObj.getLong(ContainerdServiceConstants.USAGE) : 0;
                    }
                    // if memory object has attribute usage and that has no attribute named usage then
                    // machine agent is running on containerd
                    else{
                        log.debug("Machine agent is possibly running on containerd, memory = {}", memoryObject);
                        memUsage = memoryObject.getLong(ContainerdServiceConstants.USAGE);

                    }
                }
                //If there is no object named Usage, then this means
                //machine agent is neither running on containerd nor EKS(infraviz)
                else{
                    memUsage = 0;
                    log.debug("Machine agent is possibly running on some other platform, neither on EKS as Infraviz nor containerd," +
                            "Memory Usage for container will be shown 0. memory = {}", memoryObject);

                }
            }
        } catch (JSONException | NullPointerException e) {
            log.debug("Error occurred while reading JSON object of Memory Metrics raw data for container with error message " + e.getMessage());
            majorPageFaults = 0;
            memUsage = 0;
        }

        // The memory limit does not come from the metrics JSON; it comes from
        // ContainerdUtils.getTotalMemoryBytes for every container.
        memLimit = ContainerdUtils.getTotalMemoryBytes();

        //If cpu usage data and memory usage data are successfully extracted from the response then set the
        // values as cpu usage and memory usage for current container as raw data.
        ContainerdApiContainerMetricsRawData.Memory memory = ContainerdApiContainerMetricsRawData.Memory.builder()
                .memUsage(memUsage)
                .memLimit(memLimit)
                .statsObject(
                        new ContainerdApiContainerMetricsRawData.StatsObject(0, 0, majorPageFaults)
                ).build();

        // The per-CPU list is always empty, so only the total CPU usage is reported.
        ContainerdApiContainerMetricsRawData.Cpus cpus = ContainerdApiContainerMetricsRawData.Cpus.builder()
                .cpuUsageStats(
                        new ContainerdApiContainerMetricsRawData.CpuUsageStats(cpuUsage, new ArrayList<>())
                ).build();
        // Network, block I/O and previous-CPU sections are empty placeholders. Only the timestamp,
        // memory and current CPU carry values.
        return ContainerdApiContainerMetricsRawData.builder()
                .timeStamp(timeStamp)
                .networksInfoMap(new HashMap<>())
                .blkIOObject(new ContainerdApiContainerMetricsRawData.BlkIOObject())
                .memory(memory)
                .cpus(cpus)
                .preCpus(new ContainerdApiContainerMetricsRawData.Cpus())
                .build();
    }

    /**
     * Namespaces are listed first, then tasks are fetched namespace by namespace. Each call opens
     * and closes its own gRPC channel. Any exception aborts the whole listing.
     */
    public List<ContainerdContainerDto> getContainers() throws Exception {
        List<String> namespaces = getNamespaces();
        List<ContainerdContainerDto> containers = new ArrayList<>();

        // Iterate over each namespace to fetch containers
        for (String namespace : namespaces) {
            List<ContainerdContainerDto> tasks = getTasks(namespace);
            containers.addAll(tasks);
        }

        log.debug("Currently monitored containers: " + containers);
      
        return containers;
    }

    /**
     * Method to fetch the list of containers (or tasks) in a given namespace.
     * This function makes gRPC call and gets the list of tasks for a namespace.
     * @param namespace namespace to be monitored.
     * @return list of containers/tasks for a namespace.
     * @throws Exception
     */
    public List<ContainerdContainerDto> getTasks(String namespace) throws Exception {
        // Properties are fetched before tasks so that onNext can look up each task's image by id.
        // Tasks with no matching container entry are skipped.
        Map<String, ContainerTaskPropertiesDto> taskProperties = getTaskProperties(namespace);
        CompletableFuture<List<ContainerdContainerDto>> future = new CompletableFuture<>();
        List<ContainerdContainerDto> tasks = new ArrayList<>();

        //Connection to Containerd gRPC server using socket connection
        //An event loop group is used to manage I/O operations, and the channel is built on the containerd unix domain socket.
        //Additionally, it specifies the channel type and applies plaintext (ie, non-TLS) formatting to the request.
		EventLoopGroup elg = new EpollEventLoopGroup();
        // A fresh event loop group and channel are created for every call. Both are released in
        // onCompleted or onError.
        ManagedChannel channel = NettyChannelBuilder.forAddress(new DomainSocketAddress(ContainerdServiceConstants.CONTAINERD_SOCKET_ADDRESS)).eventLoopGroup(elg).channelType(EpollDomainSocketChannel.class).usePlaintext().build();

        //Metadata is useful when using gRPC, especially when modifying the behavior of all RPC calls within a specific context.
        //Header store the metadata and interceptor used to add metadata to requests.
        Metadata header = new Metadata();
        Metadata.Key<String> key = Metadata.Key.of(ContainerdServiceConstants.NAMESPACE_KEY, Metadata.ASCII_STRING_MARSHALLER);
        // containerd scopes the request to the namespace carried in this header.
        header.put(key, namespace);

        TasksGrpc.TasksStub stub = TasksGrpc.newStub(channel);
        stub = stub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(header));

        // Creating gRPC call
        TasksOuterClass.ListTasksRequest request = TasksOuterClass.ListTasksRequest.newBuilder().build();
        stub.list(request, new StreamObserver<TasksOuterClass.ListTasksResponse>() {
            @Override
            public void onNext(TasksOuterClass.ListTasksResponse response) {
                for (int i = 0; i < (response.getTasksCount()); i++){
                    try {
                        Task.Process process = response.getTasks(i);
                        String id = process.getId();
                        String status = process.getStatus().toString();

                        if (!taskProperties.containsKey(id)) {
                            log.debug("Properties not found for container id: "+id);
                        }
                        else {
                            // names holds the id twice, because containerd tasks have no separate
                            // name to put there.
                            ContainerdContainerDto task = ContainerdContainerDto.builder()
                                    .names(Arrays.asList(id, id))
                                    .image(taskProperties.get(id).getImage())
                                    .id(id)
                                    .status(status)
                                    .namespace(namespace)
                                    .build();

                            // in containerd, all containers whose state is RUNNING are included
                            if (Objects.equals(status, "RUNNING"))
                                tasks.add(task);
                        }
                    } catch (Exception e) {
                        log.error("Error reading the response after making the gRPC call to collect the task: "+response.getTasks(i));
                        log.error("Error: "+e);
                    }
                }
            }
            @Override
            public void onError(Throwable t) {
                log.error("Error occurred while making the gPRC call to get tasks"+"for namespace: "+ namespace+"; " + t);
                channel.shutdownNow();
                elg.shutdownGracefully(50L, 50L, TimeUnit.MILLISECONDS);
                future.completeExceptionally(t);
            }

            @Override
            public void onCompleted() {
                // The channel and event loop are shut down before the future is completed, so
                // callers resume only after teardown has started.
                channel.shutdownNow();
                elg.shutdownGracefully(50L, 50L, TimeUnit.MILLISECONDS);
                future.complete(tasks);
                log.debug("Completed collection of tasks for namespace: "+namespace);
            }
        });
        // future.get() blocks until onCompleted or onError runs; after onError it throws. The second
        // call returns the same list immediately.
        log.debug("Tasks collected for namespace "+namespace+": "+future.get());
        return future.get();
    }

    /**
     * Method to fetch the list of namespaces for a containerd server.
     * This function is used to fetch the namespaces.
     * @return namespace list of namespaces over which container are running.
     */
    public List<String> getNamespaces() throws ExecutionException, InterruptedException {
        CompletableFuture<List<String>> future = new CompletableFuture<>();
        List<String> namespaceList = new ArrayList<>();

        EventLoopGroup elg = new EpollEventLoopGroup();
        ManagedChannel channel = NettyChannelBuilder.forAddress(new DomainSocketAddress(ContainerdServiceConstants.CONTAINERD_SOCKET_ADDRESS))
                .eventLoopGroup(elg)
                .channelType(EpollDomainSocketChannel.class)
                .usePlaintext().
                build();
        Metadata header = new Metadata();
        Metadata.Key<String> key = Metadata.Key.of(ContainerdServiceConstants.NAMESPACE_KEY, Metadata.ASCII_STRING_MARSHALLER);
        // Namespace listing is not namespace-scoped, so the header simply carries "default".
        header.put(key, "default");

        NamespacesGrpc.NamespacesStub stub = NamespacesGrpc.newStub(channel);
        stub = stub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(header));

        NamespaceOuterClass.ListNamespacesRequest request = NamespaceOuterClass.ListNamespacesRequest.newBuilder().build();
        stub.list(request, new StreamObserver<NamespaceOuterClass.ListNamespacesResponse>() {
            @Override
            public void onNext(NamespaceOuterClass.ListNamespacesResponse response) {
                List<NamespaceOuterClass.Namespace> namespaces = response.getNamespacesList();
                for (int i = 0; i < (response.getNamespacesCount()); i++){
                    try {
                        NamespaceOuterClass.Namespace namespace = namespaces.get(i);
                        String name = namespace.getName();
                        namespaceList.add(name);
                    } catch (Exception e) {
                        log.error("Error reading the response after making the gRPC call to collect the namespace: "+namespaces.get(i));
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                log.debug("Error occurred while making the gPRC call to get namespaces; " + t);
                channel.shutdownNow();
                elg.shutdownGracefully(50L, 50L, TimeUnit.MILLISECONDS);
                future.completeExceptionally(t);
            }

            @Override
            public void onCompleted() {
                channel.shutdownNow();
                elg.shutdownGracefully(50L, 50L, TimeUnit.MILLISECONDS);
                future.complete(namespaceList);
            }
        });
        log.debug("Collected Namespaces: "+future.get());
        return future.get();
    }

    /**
     * Method to fetch the tasks property of all container.
     * This function is used to fetch the properties(image name and other properties) of the containers.
     * @param namespace namespace to be monitored.
     * @return containerTaskPropertiesMap list of attribute of containers running.
     */
    public Map<String, ContainerTaskPropertiesDto> getTaskProperties(String namespace) throws ExecutionException, InterruptedException {
        CompletableFuture<Map<String, ContainerTaskPropertiesDto>> future = new CompletableFuture<>();
        Map<String, ContainerTaskPropertiesDto> taskProperties = new HashMap<>();

        EventLoopGroup elg = new EpollEventLoopGroup();
        ManagedChannel channel = NettyChannelBuilder.forAddress(new DomainSocketAddress(ContainerdServiceConstants.CONTAINERD_SOCKET_ADDRESS))
                .eventLoopGroup(elg)
                .channelType(EpollDomainSocketChannel.class)
                .usePlaintext().
                build();
        Metadata header = new Metadata();
        Metadata.Key<String> key = Metadata.Key.of(ContainerdServiceConstants.NAMESPACE_KEY, Metadata.ASCII_STRING_MARSHALLER);

        header.put(key, namespace);

        ContainersGrpc.ContainersStub stub = ContainersGrpc.newStub(channel);
        stub = stub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(header));

        ContainersOuterClass.ListContainersRequest request = ContainersOuterClass.ListContainersRequest.newBuilder().build();
        stub.list(request, new StreamObserver<ContainersOuterClass.ListContainersResponse>() {
            @Override
            public void onNext(ContainersOuterClass.ListContainersResponse response) {
                List<ContainersOuterClass.Container> containers = response.getContainersList();
                for (int i = 0; i < (response.getContainersCount()); i++){
                    try {
                        ContainersOuterClass.Container container = containers.get(i);
                        // A container with an empty image is only logged here; it is still stored
                        // below.
                        if (container==null || StringUtils.isEmpty(container.getImage())) {
                            log.debug("Missing properties in gRPC response for container: "+container.getId()+" namespace: "+namespace+
                                    "; Possibly a docker container!");
                        }

                        // Entries are keyed by container id, matching the task ids looked up in
                        // getTasks. A repeated id overwrites the earlier entry.
                        taskProperties.put(container.getId(), getContainerTaskPropertiesDto(container, namespace));
                    } catch (Exception e) {
                        log.error("Error reading the response after making the gRPC call to collect the task properties with namespace: "
                                +namespace+"; container response: "+containers.get(i));
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                log.error("Error occurred while making the gPRC call to to collect task properties" +
                        " with namespace: "+namespace+"; " + t);
                channel.shutdownNow();
                elg.shutdownGracefully(50L, 50L, TimeUnit.MILLISECONDS);
                future.completeExceptionally(t);
            }

            @Override
            public void onCompleted() {
                channel.shutdownNow();
                elg.shutdownGracefully(50L, 50L, TimeUnit.MILLISECONDS);
                future.complete(taskProperties);
            }
        });
        log.debug("Collected task properties for namespace "+namespace+": "+future.get());
        return future.get();
    }

    private ContainerTaskPropertiesDto getContainerTaskPropertiesDto(ContainersOuterClass.Container container, String namespace) {
        String id = container.getId();
        String image = container.getImage();

        // Protobuf seconds plus nanos become an ISO-8601 UTC string. An unset timestamp yields the
        // epoch.
        Instant instant = Instant.ofEpochSecond(container.getCreatedAt().getSeconds(), container.getCreatedAt().getNanos());
        String createdAt = instant.toString();
        instant = Instant.ofEpochSecond(container.getUpdatedAt().getSeconds(), container.getUpdatedAt().getNanos());
        String updatedAt = instant.toString();

        Map<String, String> labels = container.getLabels();
        // The labels are copied into a separate HashMap, so the DTO holds its own mutable map.
        Map<String, String> labelsMap = new HashMap<>();
        Iterator<String> keys = labels.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            labelsMap.put(key, labels.get(key));
        }

        return ContainerTaskPropertiesDto.builder().id(id).labels(labelsMap)
                .image(image).createdAt(createdAt).updatedAt(updatedAt).namespace(namespace).build();
    }
}
