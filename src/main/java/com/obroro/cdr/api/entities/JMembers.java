package com.obroro.cdr.api.entities;

/**
 * One member of a queue: the extension, with its name, that answers the queue's calls.
 */
public class JMembers extends JContent {
}
