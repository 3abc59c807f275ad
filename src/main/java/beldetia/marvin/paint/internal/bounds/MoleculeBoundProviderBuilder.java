/*
 * Collects the painter settings and transformations through chained `with` methods and passes both
 * to the package-private `MoleculeBoundProvider` constructor. Any value left unset is passed on as
 * null.
 */
package beldetia.marvin.paint.internal.bounds;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;

/**
 * Builds a {@link MoleculeBoundProvider}.
 */
public class MoleculeBoundProviderBuilder {

    private MolPainterCommon common;
    private MolPainterTransformations transformations;

    public MoleculeBoundProviderBuilder withMolPainterCommon(MolPainterCommon common) {
        this.common = common;
        return this;
    }

    public MoleculeBoundProviderBuilder withTransformations(MolPainterTransformations transformations) {
        this.transformations = transformations;
        return this;
    }

    public MoleculeBoundProvider build() {
        return new MoleculeBoundProvider(common, transformations);
    }
}
