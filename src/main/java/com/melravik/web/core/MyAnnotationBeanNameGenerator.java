/*
 * Generates Spring bean names by delegating to the standard annotation-based generator and
 * substituting a random UUID string whenever the delegate's name is shorter than five characters.
 */
package com.melravik.web.core;

import com.melravik.model.annotation.Keep;

import java.util.UUID;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

@Keep
public class MyAnnotationBeanNameGenerator implements BeanNameGenerator {
    private AnnotationBeanNameGenerator annotationBeanNameGenerator;

    public MyAnnotationBeanNameGenerator() {
        annotationBeanNameGenerator = new AnnotationBeanNameGenerator();
    }

    @Override
    public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {
        String name = annotationBeanNameGenerator.generateBeanName(definition, registry);
        // Names shorter than 5 characters are replaced by a random UUID
        if (name.length() < 5) {
            // The argument is ignored, so null is passed; for example a derived name "abc" (3
            // characters) is replaced by a new 36-character UUID string on every call.
            name = determineBeanNameFromAnnotation(null);
        }
        return name;
    }


    /**
     * Ignores the definition and returns a newly generated random UUID string.
     */
    public String determineBeanNameFromAnnotation(AnnotatedBeanDefinition annotatedBeanDefinition) {
        return UUID.randomUUID().toString();
    }
}
