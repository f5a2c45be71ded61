/*
 * Spring configuration plus a runnable demo. The context scans the repository package and builds
 * the single DSLContext bean that OABaseRepository subclasses receive by injection. main saves two
 * users and then prints lookups made through OAUserRepository.
 */
package com.jz.jar.oa.example;

import com.jz.jar.oa.repository.OAUserRepository;

import java.sql.SQLException;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.mariadb.jdbc.MariaDbDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Does the caller's part: a Spring context that scans the repositories and holds the jOOQ
 * DSLContext they are handed. The database is the README's, or the one that the system
 * properties oa.url, oa.user and oa.password name.
 */
@Configuration
@ComponentScan("com.jz.jar.oa.repository")
public class OAExample {

    @Bean
    public DSLContext oaCtx() throws SQLException {
        // Each connection setting falls back to a local default when its system property is
        // absent, so -Doa.url and the others point both the demo and the tests at another server.
        MariaDbDataSource dataSource = new MariaDbDataSource(System.getProperty("oa.url", "jdbc:mariadb://localhost:3306/oa"));
        dataSource.setUser(System.getProperty("oa.user", "oa"));
        dataSource.setPassword(System.getProperty("oa.password", "oa"));
        // The dialect fixes which SQL flavour jOOQ renders for this database.
        return DSL.using(dataSource, SQLDialect.MARIADB);
    }

    public static void main(String[] args) {
        // try-with-resources closes the context, and with it its beans, when main ends.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(OAExample.class)) {
            OAUserRepository repository = context.getBean(OAUserRepository.class);
            // u2 names u1 as its superior.
            repository.insUpdateUser("u1", "张三", "Zhang San", "13800000001", "c1", "w1", "d1", "p1", null, "2024-03-01", "full-time", 1, 0, 1, 10, null, 1);
            repository.insUpdateUser("u2", "李四", "Li Si", "13800000002", "c1", "w1", "d1", "p2", "u1", "2025-07-15", "full-time", 1, 1, 0, 5, null, 1);
            System.out.println("getUser(u2): " + repository.getUser("u2"));
            System.out.println("getStaffNumByCompanyIds([c1]): " + repository.getStaffNumByCompanyIds(List.of("c1")));
            System.out.println("getUserInfoPage(c1, \"\", 0, 10):");
            repository.getUserInfoPage("c1", "", 0, 10).forEach(System.out::println);
        }
    }
}
