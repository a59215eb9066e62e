// Stand-in for the maker's configuration library, which cannot be had: a configuration request exchanged with the controller.
package com.fenvetra.ee.config;

public interface IConfigurationRequest {
}
