// Stand-in for the audit server's DTO library: where a record comes from.
package ru.obriro.audit.dto;

public enum Env {
    IDE
}
