// Stand-in for the Microsoft VM's COM IEnumVARIANT interface (com.ms.com.IEnumVariant). COM
// interop exists only inside the Microsoft VM, so this build has COM support off.
package com.ms.com;

/**
 * A COM enumeration of variants.
 */
public interface IEnumVariant
{
    void Next(int max, Variant[] elements, int[] returned);

    void Skip(int count);

    void Reset();

    IEnumVariant Clone();
}
