/*
 * Message keys, not message texts, handed to NdFormulaException as messageKey; classes implement
 * this interface to use the names unqualified, as the time and timestamp constants do in parse.
 */
package com.quarilix.verifier.predicate;

/**
 * Container for constants of message keys used during formula build
 * and transformation.
 */
public interface NdFormulaErrors {

    String UNSUPPORTED_TYPE_CAST = "UnsupportedTypeCast";
    String INTEGER_ILLEGAL_FORMAT = "IntegerIllegalFormat";
    String REAL_ILLEGAL_FORMAT = "RealIllegalFormat";
    String DATE_ILLEGAL_FORMAT = "DateIllegalFormat";
    String TIME_ILLEGAL_FORMAT = "TimeIllegalFormat";
    String TIMESTAMP_ILLEGAL_FORMAT = "TimestampIllegalFormat";
    String DURATION_ILLEGAL_FORMAT = "DurationIllegalFormat";
    String MONEY_ILLEGAL_FORMAT="MoneyIllegalFormat";
    String LOGICAL_ILLEGAL_FORMAT="LogicalIllegalFormat";
    String UNEXPECTED_TYPE = "UnexpectedType";
    
}
