/*
 * Holds a machine id and hands it out as a Guava Optional. The Optional is absent until set
 * receives a positive value. Any later zero or negative value, for example set(0), resets it to
 * absent.
 */
package com.appdynamics.agent.sim.dmm;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;

public class SimMachineIdSupplier implements Supplier<Optional<Long>>{


    public static final Long INVALID_MACHINE_ID = -1l;
    private Optional<Long> simMachineIdOptional = Optional.absent();


    @Override
    public Optional<Long> get() {
        return simMachineIdOptional;
    }

    public void set(long simMachineId) {
       if(simMachineId <= 0){
           this.simMachineIdOptional = Optional.absent();
       }else{
           this.simMachineIdOptional = Optional.of(simMachineId);
       }
    }
}
