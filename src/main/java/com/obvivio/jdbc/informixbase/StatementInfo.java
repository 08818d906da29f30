package com.obvivio.jdbc.informixbase;

/**
 * A statement's SQL text after escape translation, with its parameter count, its type (1 query,
 * 3 routine call escape, 0 other) and its first word.
 */
public class StatementInfo
{
    private static String footprint = "$Revision: #1 $";

    private String text;
    private int paramCount;
    private int statementType;
    private String keyword;

    StatementInfo(String text, int paramCount, int statementType, String keyword)
    {
        this.text = text;
        this.paramCount = paramCount;
        this.statementType = statementType;
        this.keyword = keyword;
    }

    public String getText() { return text; }
    public int getParamCount() { return paramCount; }
    public int getStatementType() { return statementType; }
    public String getKeyword() { return keyword; }
}
