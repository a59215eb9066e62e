/*
 * Guice module that wires up how rules are built. It maps each comparison operator to the factory
 * that builds its rule, and maps each response field to an extractor in one of three maps split by
 * value type. It also provides the operator inverse table used for negation. Factories pick a map
 * by the field's type, so the map a field is placed in decides which operators accept it;
 * STATUS_CODE sits only in the Integer map, so CONTAINS on it fails. DefaultRuleChainFactory
 * receives the operator map and is bound as a singleton.
 */
package com.appdynamics.agent.sim.sam.validator;

import static com.appdynamics.sim.common.rest.sam.SamRuleFieldDto.RESPONSE_CONTENT;
import static com.appdynamics.sim.common.rest.sam.SamRuleFieldDto.RESPONSE_SIZE;
import static com.appdynamics.sim.common.rest.sam.SamRuleFieldDto.RESPONSE_TIME;
import static com.appdynamics.sim.common.rest.sam.SamRuleFieldDto.STATUS_CODE;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.CONTAINS;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.DOES_NOT_CONTAIN;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.EQUALS;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.GREATER_THAN;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.GREATER_THAN_EQ;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.INVERSE_REGEX;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.LESS_THAN;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.LESS_THAN_EQ;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.NOT_EQUALS;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.REGEX;
import static com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto.STARTS_WITH;

import com.appdynamics.agent.sim.sam.SamExtension;
import com.appdynamics.agent.sim.sam.validator.extractors.Extractor;
import com.appdynamics.agent.sim.sam.validator.extractors.ResponseContentExtractor;
import com.appdynamics.agent.sim.sam.validator.extractors.ResponseSizeExtractor;
import com.appdynamics.agent.sim.sam.validator.extractors.ResponseTimeExtractor;
import com.appdynamics.agent.sim.sam.validator.extractors.StatusCodeExtractor;
import com.appdynamics.agent.sim.sam.validator.factory.ContainsRuleFactory;
import com.appdynamics.agent.sim.sam.validator.factory.EqualsRuleFactory;
import com.appdynamics.agent.sim.sam.validator.factory.NotRuleFactory;
import com.appdynamics.agent.sim.sam.validator.factory.RangeRuleFactory;
import com.appdynamics.agent.sim.sam.validator.factory.RegexRuleFactory;
import com.appdynamics.agent.sim.sam.validator.factory.RuleFactory;
import com.appdynamics.agent.sim.sam.validator.factory.StartsWithRuleFactory;
import com.appdynamics.sim.common.rest.sam.SamRuleFieldDto;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.util.Map;

public class RuleModule extends AbstractModule {

    @Override
    protected void configure() {
        // The operator map injected into DefaultRuleChainFactory and NotRuleFactory; an operator
        // left out here is rejected by DefaultRuleChainFactory with IllegalArgumentException.
        MapBinder<SamRuleOperatorDto, RuleFactory> ruleFactoryBinder =
                MapBinder.newMapBinder(binder(), SamRuleOperatorDto.class, RuleFactory.class);

        ruleFactoryBinder.addBinding(EQUALS).to(EqualsRuleFactory.class);
        // Negated operators (here, INVERSE_REGEX and DOES_NOT_CONTAIN) go to NotRuleFactory, which
        // needs an entry in getInverseMapping and a binding here for the inverse operator.
        ruleFactoryBinder.addBinding(NOT_EQUALS).to(NotRuleFactory.class);

        // All four ordering operators share one factory, which tells them apart by the operator
        // stored in the DTO.
        ruleFactoryBinder.addBinding(LESS_THAN_EQ).to(RangeRuleFactory.class);
        ruleFactoryBinder.addBinding(LESS_THAN).to(RangeRuleFactory.class);
        ruleFactoryBinder.addBinding(GREATER_THAN_EQ).to(RangeRuleFactory.class);
        ruleFactoryBinder.addBinding(GREATER_THAN).to(RangeRuleFactory.class);

        ruleFactoryBinder.addBinding(REGEX).to(RegexRuleFactory.class);
        ruleFactoryBinder.addBinding(INVERSE_REGEX).to(NotRuleFactory.class);

        ruleFactoryBinder.addBinding(CONTAINS).to(ContainsRuleFactory.class);
        ruleFactoryBinder.addBinding(DOES_NOT_CONTAIN).to(NotRuleFactory.class);

        ruleFactoryBinder.addBinding(STARTS_WITH).to(StartsWithRuleFactory.class);

        // TypeLiteral keeps the generic type argument that erasure would otherwise lose, so the
        // Integer, Long and String extractor maps are three distinct bindings that factories can
        // inject separately.
        MapBinder<SamRuleFieldDto, Extractor<Integer>> intExtractorBinder =
                MapBinder.<SamRuleFieldDto, Extractor<Integer>>newMapBinder(binder(),
                        new TypeLiteral<SamRuleFieldDto>() {},
                        new TypeLiteral<Extractor<Integer>>() {});
        intExtractorBinder.addBinding(RESPONSE_SIZE).to(ResponseSizeExtractor.class);
        intExtractorBinder.addBinding(STATUS_CODE).to(StatusCodeExtractor.class);

        MapBinder<SamRuleFieldDto, Extractor<Long>> longExtractorBinder =
                MapBinder.<SamRuleFieldDto, Extractor<Long>>newMapBinder(binder(),
                        new TypeLiteral<SamRuleFieldDto>() {},
                        new TypeLiteral<Extractor<Long>>() {});
        // Response time is the only Long field, so range and equality rules on it use Long bounds.
        longExtractorBinder.addBinding(RESPONSE_TIME).to(ResponseTimeExtractor.class);

        MapBinder<SamRuleFieldDto, Extractor<String>> stringExtractorBinder =
                MapBinder.<SamRuleFieldDto, Extractor<String>>newMapBinder(binder(),
                        new TypeLiteral<SamRuleFieldDto>() {},
                        new TypeLiteral<Extractor<String>>() {});

        // Response content is the only string field, so contains, starts-with, regex and
        // case-insensitive equals work only on it.
        stringExtractorBinder.addBinding(RESPONSE_CONTENT).to(ResponseContentExtractor.class);

        // Singleton scope means the factory and its operator map are built once per injector.
        bind(RuleChainFactory.class).to(DefaultRuleChainFactory.class).in(Scopes.SINGLETON);
    }

    /**
     * Negated operators are built from their inverse: the inverse rule is created first
     * and then wrapped in a not rule.
     *
     * E.g. Contains and Not Contains : Contains is defined, and Not Contains means Not(Contains)
     *
     * @return a mapping between operators and their inversed counter parts
     */
    @SuppressWarnings("unused")
    @Provides
    @SamExtension
    @Singleton
    Map<SamRuleOperatorDto, SamRuleOperatorDto> getInverseMapping() {
        // ImmutableMap.Builder rejects a duplicate key when build is called, so each negated
        // operator has exactly one inverse; STARTS_WITH has no entry, so no negated starts-with
        // rule can be built.
        ImmutableMap.Builder<SamRuleOperatorDto, SamRuleOperatorDto> inverseMap = new ImmutableMap.Builder<>();
        inverseMap.put(DOES_NOT_CONTAIN, CONTAINS);
        inverseMap.put(NOT_EQUALS, EQUALS);
        inverseMap.put(INVERSE_REGEX, REGEX);

        return inverseMap.build();
    }
}
