/*
 * Checks rules made by the RuleChainFactory that RuleModule wires, judged against one fixed
 * response or small variants of it. A parameterised table pairs each field and operator with a
 * value and the expected failure text. A second test covers rule ordering and an absent body, and
 * a third shows which bad rules fail at construction. Every rule here is built through
 * makeRulesFrom before validate and getFailureMessage are used.
 */
package com.appdynamics.agent.sim.sam.validator;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult.ResponseResult;
import com.appdynamics.agent.sim.sam.validator.rules.Rule;
import com.appdynamics.sim.common.rest.sam.SamRuleFieldDto;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.google.common.base.Optional;
import com.google.inject.Guice;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.List;
import java.util.regex.PatternSyntaxException;

import static com.appdynamics.sim.common.rest.sam.SamRuleFieldDto.RESPONSE_CONTENT;
import static com.appdynamics.sim.common.rest.sam.SamRuleFieldDto.STATUS_CODE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SamRulesTest {

    private static final RuleChainFactory CHAIN = Guice.createInjector(new RuleModule()).getInstance(RuleChainFactory.class);
    /**
     * Status 200, response time 42, size 11 and body "Hello World"; the passing rows for
     * RESPONSE_TIME EQUALS 42 and RESPONSE_SIZE LESS_THAN_EQ 11 show which number is which.
     */
    private static final ResponseResult RESPONSE = new ResponseResult(200, "OK", 42L, 11, List.of(), Optional.of("Hello World"));

    /** A blank message means the rule passes. */
    @ParameterizedTest
    @CsvSource({
            "STATUS_CODE,      EQUALS,           200,         ",
            "STATUS_CODE,      EQUALS,           404,         Response status code is not equal to 404.",
            "STATUS_CODE,      NOT_EQUALS,       200,         Failed to check the inverse of {Response status code is not equal to 200.}.",
            "RESPONSE_CONTENT, EQUALS,           hello WORLD, ",
            "RESPONSE_CONTENT, NOT_EQUALS,       Hello World, Failed to check the inverse of {Response body is not equal to hello world.}.",
            "RESPONSE_TIME,    EQUALS,           42,          ",
            "RESPONSE_TIME,    LESS_THAN,        42,          Response time is greater than or equal to 42.",
            "RESPONSE_TIME,    LESS_THAN_EQ,     41,          Response time is greater than 41.",
            "RESPONSE_SIZE,    LESS_THAN_EQ,     11,          ",
            "RESPONSE_SIZE,    GREATER_THAN,     11,          Response size is less than or equal to 11.",
            "RESPONSE_SIZE,    GREATER_THAN_EQ,  12,          Response size is less than 12.",
            "RESPONSE_SIZE,    GREATER_THAN_EQ,  11,          ",
            "RESPONSE_CONTENT, REGEX,            W.rld$,      ",
            "RESPONSE_CONTENT, REGEX,            ^World,      Response body does not match ^World.",
            "RESPONSE_CONTENT, INVERSE_REGEX,    o W,         Failed to check the inverse of {Response body does not match o W.}.",
            "RESPONSE_CONTENT, CONTAINS,         hello,       Response body does not contain hello.",
            "RESPONSE_CONTENT, DOES_NOT_CONTAIN, xyz,         ",
            "RESPONSE_CONTENT, STARTS_WITH,      Hello,       ",
            "RESPONSE_CONTENT, STARTS_WITH,      World,       Response body does not start with World.",
    })
    void eachOperatorJudgesTheExtractedField(SamRuleFieldDto field, SamRuleOperatorDto operator, String value, String failure) {
        // Each row builds a one-rule chain and takes its single rule.
        Rule rule = CHAIN.makeRulesFrom(List.of(new SamValidationRuleDto(field, operator, value))).get(0);
        // Text EQUALS ignores case ("hello WORLD" passes, and its failure text shows the value
        // lowercased), while CONTAINS does not ("hello" fails). REGEX matches anywhere in the body
        // ("W.rld$" passes, "^World" fails). Each NOT_EQUALS or INVERSE_REGEX wraps the plain
        // rule's message in "Failed to check the inverse of {...}.".
        assertEquals(failure == null, rule.validate(RESPONSE));
        if (failure != null) {
            assertEquals(failure, rule.getFailureMessage());
        }
    }

    @Test
    void chainKeepsTheOrderAndAMissingBodyReadsAsEmptyText() {
        // Rules come back in the order given; status 204 is below 300 and passes.
        List<Rule> rules = CHAIN.makeRulesFrom(List.of(rule(STATUS_CODE, SamRuleOperatorDto.LESS_THAN, "300"),
                rule(RESPONSE_CONTENT, SamRuleOperatorDto.EQUALS, "")));
        assertEquals(2, rules.size());
        // With an absent body, EQUALS "" passes, so a missing body is compared as empty text.
        ResponseResult noBody = new ResponseResult(204, "No Content", 1L, 0, List.of(), Optional.absent());
        assertTrue(rules.get(0).validate(noBody) && rules.get(1).validate(noBody));
        // The failure message is fixed when the rule is built, so it can be read even after the
        // rule passed.
        assertEquals("Response status code is greater than or equal to 300.", rules.get(0).getFailureMessage());
    }

    @Test
    void badRulesAreRefused() {
        // Field and operator pairs the factory does not support throw at build time: CONTAINS on a
        // status code, and GREATER_THAN on body text.
        assertThrows(UnsupportedOperationException.class, () -> make(rule(STATUS_CODE, SamRuleOperatorDto.CONTAINS, "2")));
        assertThrows(UnsupportedOperationException.class, () -> make(rule(RESPONSE_CONTENT, SamRuleOperatorDto.GREATER_THAN, "5")));
        // Values are parsed eagerly, so a non-numeric status value or an invalid regex throws from
        // makeRulesFrom before any response is seen.
        assertThrows(NumberFormatException.class, () -> make(rule(STATUS_CODE, SamRuleOperatorDto.EQUALS, "ok")));
        assertThrows(PatternSyntaxException.class, () -> make(rule(RESPONSE_CONTENT, SamRuleOperatorDto.REGEX, "(")));
        // A null operator gives IllegalArgumentException with a message ending in null.
        assertEquals("Unable to create the rule for : null",
                assertThrows(IllegalArgumentException.class, () -> make(rule(STATUS_CODE, null, "200"))).getMessage());
    }

    private static List<Rule> make(SamValidationRuleDto rule) {
        return CHAIN.makeRulesFrom(List.of(rule));
    }

    private static SamValidationRuleDto rule(SamRuleFieldDto field, SamRuleOperatorDto operator, String value) {
        return new SamValidationRuleDto(field, operator, value);
    }
}
