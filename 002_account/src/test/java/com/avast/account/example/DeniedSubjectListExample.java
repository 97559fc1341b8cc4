package com.avast.account.example;

import com.avast.account.subject.Address;
import com.avast.account.subject.DeniedSubjectList;
import com.avast.account.subject.Subject;

import java.nio.file.Paths;

/**
 * Loads a denied subject list from the source named by the first argument (a file path, an http URL or "classpath"),
 * prints how many subjects it holds, then checks each further argument: "company;NAME" or "person;FIRST;LAST",
 * either optionally followed by ";STREET;CITY".
 */
public final class DeniedSubjectListExample {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: SOURCE [company;NAME[;STREET;CITY] | person;FIRST;LAST[;STREET;CITY]]...");
            System.exit(2);
        }
        DeniedSubjectList list = args[0].equals("classpath") ? DeniedSubjectList.classpath()
                : args[0].matches("https?://.*") ? DeniedSubjectList.online(args[0])
                : DeniedSubjectList.filesystem(Paths.get(args[0]));
        System.out.println("The list holds " + list.numberOfSubjects() + " subjects.");

        for (int i = 1; i < args.length; i++) {
            String[] parts = args[i].split(";");
            boolean person = parts[0].equals("person");
            Subject subject = person ? Subject.person(parts[1], parts[2]) : Subject.company(parts[1]);
            int street = person ? 3 : 2;
            if (parts.length > street) {
                Address address = Address.address().street(parts[street]).city(parts[street + 1]).get();
                System.out.println(subject.name() + " at " + address + ": " + answer(list.isSubjectDenied(subject, address)));
            } else {
                System.out.println(subject.name() + ": " + answer(list.isSubjectDenied(subject)));
            }
        }
    }

    private static String answer(boolean denied) {
        return denied ? "DENIED" : "not denied";
    }
}
