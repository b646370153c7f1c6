#!/bin/sh
# Launch script of the sample product.
echo "The sample product runs from $(dirname "$0")"
