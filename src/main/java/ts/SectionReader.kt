package ts

/**
 * Gathers one PID's table sections and hands each to its consumer.
 */
class SectionReader(val consumer: SectionConsumer)
