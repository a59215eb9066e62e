// Stand-in for the maker's shared machine-monitoring library, which cannot be had: a rule a service's response must pass.
package com.appdynamics.sim.common.rest.sam;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class SamValidationRuleDto {
    SamRuleFieldDto field;
    SamRuleOperatorDto operator;
    String value;

    @JsonCreator
    public SamValidationRuleDto(@JsonProperty("field") SamRuleFieldDto field,
                                @JsonProperty("operator") SamRuleOperatorDto operator,
                                @JsonProperty("value") String value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }
}
