@echo off
rem Launch script of the sample product on Windows.
echo The sample product runs.
