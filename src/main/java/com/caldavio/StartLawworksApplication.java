/*
 * Boots the service as a Spring Boot application, either from main or inside a servlet container,
 * scanning this package and below and loading further bean definitions from an XML file on the
 * classpath.
 */
package com.caldavio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.web.SpringBootServletInitializer;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@EnableAutoConfiguration
@Configuration
@ComponentScan
@ImportResource({"classpath:dubbo-provider.xml"})
public class StartLawworksApplication extends SpringBootServletInitializer {
  public static Logger logger = LoggerFactory.getLogger(StartLawworksApplication.class);

  public static void main(String[] args) {

    SpringApplication.run(StartLawworksApplication.class, args);
    // Runs only after run returns, that is once the context has started; a startup failure throws
    // before this line.
    logger.info("----------- service started successfully-----------------");

  }
    // Delegates unchanged; the base class uses this class's annotations as the source when a
    // servlet container starts the app.
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return super.configure(application);
    }
}
