/*
 * Provides two RestTemplate beans. "restTemplate" is built from Spring Boot's RestTemplateBuilder
 * with 3-second connect and read timeouts and an extra Jackson converter. "httpsRestTemplate" is a
 * plain RestTemplate over HttpsClientRequestFactory, without those timeouts or that converter.
 */
package com.valdanix.luqiao.dingtalk.app.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate配置
 *
 */
@Configuration
public class RestTemplateConfig {

	/**
	 * 表明相应是json
	 */
	@Bean("restTemplate")
	public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
		MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
		converter.setObjectMapper(new ObjectMapper());
		List<MediaType> supportedMediaTypes = new ArrayList<>();
		// Accepting every media type lets the converter parse JSON bodies even when a server
		// labels them with another content type, such as text/plain.
		supportedMediaTypes.add(MediaType.ALL);
		converter.setSupportedMediaTypes(supportedMediaTypes);
		return restTemplateBuilder
				.setConnectTimeout(Duration.ofMillis(3000))
				.setReadTimeout(Duration.ofMillis(3000))
				.additionalMessageConverters(converter)
				.build();
	}


	@Bean("httpsRestTemplate")
	public RestTemplate restTemplateHttps() {
		return new RestTemplate(new HttpsClientRequestFactory());
	}
}
