// Stand-in for the maker's REST request library, which cannot be had: the tag names of the XML argument document.
package com.fenvetra.ee.rest;

/**
 * A request or response is one XML document: a root element {@link #ARGUMENTS} holding one child
 * element per argument, named by the argument's tag. Plain values are the element's text; a name
 * attribute tells apart arguments that share a tag; a file argument carries
 * {@link #TYPE}="{@link #FILE_TYPE}"; an XML value is the element's child element. Answers of the
 * agent and of the controller carry {@link #STATUS} ({@link #SUCCESS} or {@link #FAILURE}) and
 * {@link #MESSAGE}.
 */
public interface RESTTagNames {

    String ARGUMENTS = "arguments";
    String NAME = "name";
    String TYPE = "type";
    String FILE_TYPE = "file";
    String STATUS = "status";
    String MESSAGE = "message";
    String SUCCESS = "success";
    String FAILURE = "failure";
    String CONTENT_TYPE = "application/xml; charset=UTF-8";
}
