/*
 * Prefixes trace text with ENTER or EXIT, adding the returned value for exits, and writes each
 * line to the PrintWriter given at construction.
 */
package com.obvivio.resource.jdbcinformix.spi;

import java.io.PrintWriter;

/**
 * Writes trace lines to the log writer. Callers check getLogWriter() != null first.
 */
public class JCALogger
{
    private static String footprint = "$Revision: #1 $";

    private PrintWriter logWriter;

    public JCALogger(PrintWriter logWriter)
    {
	this.logWriter = logWriter;
    }

    public PrintWriter getLogWriter()
    {
	return this.logWriter;
    }

    public void printEnter(String text)
    {
	println("ENTER " + text);
    }

    public void printExit(String text)
    {
	println("EXIT " + text);
    }

    public void printExit(String text, Object value)
    {
	println("EXIT " + text + " returns " + value);
    }

    public void println(String text)
    {
	// A null writer throws NullPointerException here, hence the check callers make.
	this.logWriter.println(text);
    }

    public void cleanup()
    {
	// The writer is flushed but not closed, and a null writer is skipped.
	if (this.logWriter != null)
	{
	    this.logWriter.flush();
	}
    }
}
